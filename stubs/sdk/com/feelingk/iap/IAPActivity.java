/*
 * Stand-in for the in-app billing SDK's base activity (the billing service cannot be had here).
 * It answers unpaid: every purchase it is asked for ends as cancelled, unless a test itself has
 * called completeNextPurchase(), which makes the next one complete.
 */
package com.feelingk.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IAPActivity extends Activity {

	private static boolean completeNext;

	private IAPLibSetting setting;

	/** For tests only: the next purchase completes instead of being cancelled. */
	public static void completeNextPurchase() {
		completeNext = true;
	}

	protected void IAPLibInit(IAPLibSetting setting) {
		this.setting = setting;
	}

	/**
	 * Shows no dialog; the answer comes later, on the main looper.
	 */
	protected void popPurchaseDlg(String pid, String bpInfo, String tid) {
		final boolean complete = completeNext;
		completeNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (complete) {
					setting.ClientListener.onItemPurchaseComplete();
				} else {
					setting.ClientListener.onDlgPurchaseCancel();
				}
			}
		});
	}
}
