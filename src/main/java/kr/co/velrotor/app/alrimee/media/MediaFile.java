/*
 * Tells whether filename exists under path; the context argument is not read.
 */
package kr.co.velrotor.app.alrimee.media;

import android.content.Context;

import java.io.File;

public class MediaFile {
	public static boolean mediaFileExist(Context context, String path, String filename) {
		File downloadingMediaFile = new File(path, filename);

		return downloadingMediaFile.exists();
	}
}
