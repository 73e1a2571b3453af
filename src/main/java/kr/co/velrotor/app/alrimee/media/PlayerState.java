package kr.co.velrotor.app.alrimee.media;

/**
 * Message what codes sent to callbackHandler; the five values are distinct.
 */
public interface PlayerState {
	int SONG_DOWNLOAD_END  = 0;
	int SONG_PLAY_START    = 1;
	int SONG_PLAY_COMPLETE = 2;
	int SONG_DOWNLOAD_START = 3;
	int SONG_SETTING_END = 4;
}
