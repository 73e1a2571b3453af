package kr.co.torneno.app.EmergencySound;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Hands a message and a link to the messenger app through its link URI
 * (kakaolink://sendurl?msg=..&url=..&appid=..&appver=..&appname=..), each value encoded with the
 * given encoding.
 */
public class KakaoLink {
	private Context context;
	private Intent intent;

	public KakaoLink(Context context, String url, String appId, String appVer, String message,
			String appName, String encoding) throws UnsupportedEncodingException {
		this.context = context;
		// URLEncoder.encode throws UnsupportedEncodingException for an unknown encoding name, so
		// no KakaoLink exists with a half-built link.
		String uri = "kakaolink://sendurl?msg=" + URLEncoder.encode(message, encoding)
				+ "&url=" + URLEncoder.encode(url, encoding)
				+ "&appid=" + URLEncoder.encode(appId, encoding)
				+ "&appver=" + URLEncoder.encode(appVer, encoding)
				+ "&appname=" + URLEncoder.encode(appName, encoding);
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	/** Whether an installed activity answers the link intent. */
	public boolean isAvailable() {
		// MATCH_DEFAULT_ONLY keeps only activities whose filter has CATEGORY_DEFAULT, which are
		// the ones startActivity reaches with this implicit intent.
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public Intent getIntent() {
		return intent;
	}
}
