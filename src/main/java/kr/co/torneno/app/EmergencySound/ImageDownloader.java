package kr.co.torneno.app.EmergencySound;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import kr.co.velrotor.app.alrimee.http.HttpConnection;

/**
 * Loads a row's picture off the UI thread through HttpConnection.bitmap and shows it in the view.
 * The view is tagged with the url it waits for, so a row reused for another item never shows the
 * earlier item's picture.
 */
public class ImageDownloader {

	public static void download(final String url, final ImageView imageView) {
		// The tag is set before the null check, so a null url still clears the claim of an earlier
		// download for this row.
		imageView.setTag(url);
		if (url == null) {
			return;
		}
		HttpConnection conn = new HttpConnection(new Handler() {
			public void handleMessage(Message msg) {
				// Only the url the view is still tagged with may paint it; a failed or empty
				// result leaves the current picture.
				if (msg.what == HttpConnection.SUCCEED && msg.obj != null
						&& url.equals(imageView.getTag())) {
					imageView.setImageBitmap((Bitmap) msg.obj);
				}
			}
		});
		conn.bitmap(url);
	}
}
