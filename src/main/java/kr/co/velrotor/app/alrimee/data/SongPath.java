/*
 * Shared constants: storage directories under one root folder, a file name, and two integer codes
 * for payment modes.
 */
package kr.co.velrotor.app.alrimee.data;

public interface SongPath {
	String DOWNLOAD_PATH_MAIN= "/sdcard/Alrimee";
	String DOWNLOAD_PATH="/sdcard/Alrimee/Notifications";     //다운로드 경로
	String DOWNLOAD_PATH2="/sdcard/Alrimee/.ringtones";
	String DOWNLOAD_PATH3="/sdcard/Alrimee/Ringtones";
	String PRE_BELL_FILENAME="prebll.dat";
	int MODE_PAY_REQUEST = 1;
	int MODE_AUTOPAY_CANCEL = 2;
}
