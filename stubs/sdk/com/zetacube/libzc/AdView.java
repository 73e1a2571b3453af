/*
 * Stand-in for the ad SDK's banner view (the ad network cannot be had here). It serves no ad: a
 * request is answered with receiveAdError, and the view draws a plain grey placeholder.
 */
package com.zetacube.libzc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public interface OnAdViewListener {
		void receiveAdError(int errorCode, String description, String failingUrl);

		void receiveAd(String url);
	}

	public static final int NO_AD = -1;

	private OnAdViewListener listener;
	private boolean requested;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	/**
	 * All arguments are ignored; the error reaches the listener before this returns.
	 */
	public void loadAd(String appId, String keyword, boolean test) {
		requested = true;
		tellNoAd();
	}

	public void setOnAdViewListener(OnAdViewListener listener) {
		this.listener = listener;
		tellNoAd();
	}

	private void tellNoAd() {
		if (requested && listener != null) {
			listener.receiveAdError(NO_AD, "no ad served", null);
		}
	}
}
