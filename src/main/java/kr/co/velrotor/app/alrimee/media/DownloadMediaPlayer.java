/*
 * Downloads a remote audio file described by a ResponseModel. It either saves the file under a
 * Notifications or Ringtones folder, or caches it and plays it with a MediaPlayer. Each download
 * runs on a new thread that copies the stream in 16384-byte chunks, checks the shared
 * isInterrupted flag after every chunk, and posts dialog updates to uiHandler. Outcomes reach the
 * caller's callbackHandler as PlayerState codes. While the player is playing, its position is
 * polled once a second on handler. The dialog views must be supplied through the setters before a
 * download starts.
 */
package kr.co.velrotor.app.alrimee.media;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

import kr.co.torneno.app.EmergencySound.R;
import kr.co.velrotor.app.alrimee.bean.ResponseModel;
import kr.co.velrotor.app.alrimee.util.Utils;

public class DownloadMediaPlayer {
	private static final int INTIAL_KB_BUFFER = 120;
	private MediaPlayer mediaPlayer;
	private SeekBar progressBar;
	private TextView textPlayed;
	private ImageButton playButton;
	/**
	 * Kilobytes (1000 bytes) written so far by the latest download, updated after each chunk; for
	 * example 16384 bytes gives 16.
	 */
	private int totalKbRead = 0;
	private long mediaLengthInSeconds;
	private long mediaLengthInKb;
	private Context context;

	private ResponseModel bell;

	private File downloadingMediaFile;
	/**
	 * Written by interrupt() on one thread and read by the download loop on another, hence
	 * volatile.
	 */
	private volatile boolean isInterrupted;

	private Dialog progressDialog;
	private TextView messageTextView;
	private Button cancelBtn;
	private ProgressBar Dialog_progress;

	/**
	 * Holds whichever instance getInstance built last.
	 */
	private static DownloadMediaPlayer downloadMediaPlayer = null;

	/**
	 * Bound to the looper of the thread that constructs this object; it runs the once-a-second
	 * position polling and the end-of-play update.
	 */
	private final Handler handler = new Handler();
	private Handler callbackHandler = null;
	private int counter = 0;

	/**
	 * Download threads post here instead of touching views, so the dialog views are changed on the
	 * thread whose looper this handler was built on. messageTextView, cancelBtn and
	 * Dialog_progress must be set before any message arrives.
	 */
	public Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent once a preview download is written: the cancel button now pauses playback and
			// closes the dialog.
			case 0:
				messageTextView.setText(R.string.playing);
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						pause();
						progressDialog.dismiss();
					}
				});
				break;
			// Sent per chunk while saving, with msg.obj holding the whole percent; here the cancel
			// button stops the copy and deletes the partial file.
			case 1:
				messageTextView.setText("Downloading..." + (Integer) (msg.obj)
						+ "%");
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						interrupt();
						downloadingMediaFile.delete();
					}
				});
				Dialog_progress.setVisibility(View.VISIBLE);
				int progress = (Integer) (msg.obj);
				Dialog_progress.setProgress(progress);
				break;
			default:
				break;
			}
		}
	};

	public DownloadMediaPlayer(Context context, Handler callbackHandler) {
		this.context = context;
		this.callbackHandler = callbackHandler;
	}

	public DownloadMediaPlayer(Context context, Handler callbackHandler,
			Dialog progressDialog) {
		this.context = context;
		this.callbackHandler = callbackHandler;
		this.progressDialog = progressDialog;
	}

	public DownloadMediaPlayer(Context context, Handler callbackHandler,
			Dialog progressDialog, TextView textPlayed, SeekBar progressBar) {
		this.context = context;
		this.callbackHandler = callbackHandler;
		this.progressDialog = progressDialog;
		this.textPlayed = textPlayed;
		this.progressBar = progressBar;
	}

	public DownloadMediaPlayer(Context context, Handler callbackHandler,
			TextView textPlayed, SeekBar progressBar) {
		this.context = context;
		this.callbackHandler = callbackHandler;
		this.textPlayed = textPlayed;
		this.progressBar = progressBar;
	}

	/**
	 * Only this constructor sets bell, which startStreaming and startDownloading read.
	 * progressDialog stays null until setProgressDialog is called.
	 */
	public DownloadMediaPlayer(Context context, Handler callbackHandler,
			ResponseModel bell) {
		this.context = context;
		this.callbackHandler = callbackHandler;
		this.bell = bell;
	}

	public DownloadMediaPlayer(Context context, TextView textStreamed,
			ImageButton playButton, Button streamButton, SeekBar progressBar) {
		this.context = context;
		this.textPlayed = textStreamed;
		this.playButton = playButton;
		this.progressBar = progressBar;
	}

	/**
	 * Builds a fresh instance on every call and overwrites the static field; no earlier instance
	 * is reused.
	 */
	public static DownloadMediaPlayer getInstance(Context context,
			Handler callbackHandler, Dialog progressDialog) {
		downloadMediaPlayer = new DownloadMediaPlayer(context, callbackHandler,
				progressDialog);
		return downloadMediaPlayer;
	}

	/**
	 * Downloads bell's file into the app cache as "prebll.dat" on a new thread and plays it when
	 * done. mediaLengthInKb and mediaLengthInSeconds are only stored.
	 */
	public void startStreaming(final long mediaLengthInKb,
			long mediaLengthInSeconds) throws IOException {
		Log.d("[DEBUG]", "DownloadMediaPlayer :: startStreaming :"
				+ bell.get_pfile_download());
		this.mediaLengthInKb = mediaLengthInKb;
		this.mediaLengthInSeconds = mediaLengthInSeconds;

		// Releases any previous player first, so at most one player is held per instance.
		closeMediaPlayer();
		Runnable r = new Runnable() {
			public void run() {
				try {
					Log.d("[DEBUG]", "get_download_url :"
							+ bell.get_download_url());
					Log.d("[DEBUG]",
							"get_sample_url :" + bell.get_sample_url());

					// download the whole file to the cache, then play it
					downloadPreAudio(bell, context.getCacheDir(),
							"prebll.dat");
				} catch (IOException e) {
					Log.e(getClass().getName(),
							"Unable to initialize the MediaPlayer for fileUrl="
									+ bell.get_pfile_download(), e);
					// On a connection or read failure the dialog is closed so the user is not left
					// waiting.
					progressDialog.dismiss();
					return;
				}
			}
		};
		new Thread(r).start();
	}

	private void closeMediaPlayer() {
		// cleanup any existing MediaPlayer, if needed
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void startDownloading(final long mediaLengthInKb,
			long mediaLengthInSeconds) throws IOException {

		Message msg = new Message();
		// SONG_DOWNLOAD_START is sent on the calling thread, before the download thread starts.
		msg.what = PlayerState.SONG_DOWNLOAD_START;
		callbackHandler.sendMessage(msg);

		this.mediaLengthInKb = mediaLengthInKb;
		this.mediaLengthInSeconds = mediaLengthInSeconds;

		closeMediaPlayer();
		Runnable r = new Runnable() {
			public void run() {
				try {
					downloadAudio(bell);
				} catch (IOException e) {
					Log.e(getClass().getName(),
							"Unable to initialize the MediaPlayer for fileUrl="
									+ bell.get_pfile_download(), e);
					return;
				}
			}
		};
		// The IOException is logged on the worker thread and never reaches the caller of
		// startDownloading.
		new Thread(r).start();
	}

	/**
	 * A down_type of exactly "noti" picks the Notifications folder; any other value picks
	 * Ringtones.
	 */
	public boolean isDownloadAudio(ResponseModel bell) {
		if (bell.get_down_type().equals("noti"))
			return isDownloadAudio("/sdcard/Alrimee/Notifications",
					bell.get_pfile_download());
		else
			return isDownloadAudio("/sdcard/Alrimee/Ringtones",
					bell.get_pfile_download());
	}

	public boolean isDownloadAudio(String audioPath, String audioFilename) {
		File audioFolder = new File(audioPath);
		downloadingMediaFile = audioFolder;

		// Creates the folder as a side effect, even though this method only checks for the file.
		downloadingMediaFile.mkdirs();
		File audioFile = new File(audioPath, audioFilename);
		// A file name that resolves outside the folder is reported as not downloaded, and
		// downloadingMediaFile is cleared.
		if (!isInsideFolder(audioFolder, audioFile)) {
			downloadingMediaFile = null;
			return false;
		}
		downloadingMediaFile = audioFile;

		return downloadingMediaFile.exists();
	}

	/**
	 * Compares canonical paths. Folder "/sdcard/Alrimee/Ringtones" with name "a.mp3" gives
	 * ".../Ringtones/a.mp3", which matches, while "../x" resolves to "/sdcard/Alrimee/x" and
	 * fails. The appended separator stops a sibling such as "Ringtones2" from matching.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			return file.getCanonicalPath().startsWith(
					folder.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void downloadAudio(ResponseModel bell) throws IOException {
		String mediaUrl = bell.get_download_url();

		URL url = new URL(mediaUrl);
		URLConnection cn = url.openConnection();
		cn.connect();
		int contentLength = cn.getContentLength();
		Log.d("***", "contentLength = " + contentLength);
		final InputStream stream = cn.getInputStream();
		if (stream == null) {
			Log.e(getClass().getName(),
					"Unable to create InputStream for mediaUrl:" + mediaUrl);
		}

		File mediaFolder;
		// Same folder choice as isDownloadAudio; the folder is created before the target file is
		// named in it.
		if (bell.get_down_type().equals("noti")) {
			downloadingMediaFile = new File(
					"/sdcard/Alrimee/Notifications/");
			mediaFolder = downloadingMediaFile;

			downloadingMediaFile.mkdirs();
			downloadingMediaFile = new File("/sdcard/Alrimee/Notifications",
					bell.get_pfile_download());
		} else {
			downloadingMediaFile = new File("/sdcard/Alrimee/Ringtones/");
			mediaFolder = downloadingMediaFile;

			downloadingMediaFile.mkdirs();
			downloadingMediaFile = new File("/sdcard/Alrimee/Ringtones",
					bell.get_pfile_download());
		}
		// Rejects names that escape the folder before any file is opened, closing the network
		// stream first.
		if (!isInsideFolder(mediaFolder, downloadingMediaFile)) {
			downloadingMediaFile = null;
			if (stream != null) {
				stream.close();
			}
			throw new IOException("Invalid file name: "
					+ bell.get_pfile_download());
		}
		final FileOutputStream out = new FileOutputStream(downloadingMediaFile);
		boolean failed = false;
		try {
			byte buf[] = new byte[16384];
			int totalBytesRead = 0, incrementalBytesRead = 0;
			do {
				// A read of 0 or -1 ends the copy.
				int numread = stream.read(buf);
				if (numread <= 0)
					break;
				out.write(buf, 0, numread);
				totalBytesRead += numread;
				incrementalBytesRead += numread;
				totalKbRead = totalBytesRead / 1000;

				// ##Progress
				String percent_tmp1 = String
						.valueOf(((double) totalBytesRead / (double) contentLength) * 100);
				StringTokenizer tmp_st_percent = new StringTokenizer(
						percent_tmp1, ".");
				int percent_tmp2 = Integer.valueOf(tmp_st_percent.nextToken());
				int percent = 0;

				if (percent_tmp2 != percent) {
					percent = percent_tmp2;

					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = percent;
					uiHandler.sendMessage(msg);
				}

				// Checked after every chunk, so a cancel takes effect within one 16384-byte read.
				if (!validateNotInterrupted()) {
					break;
				}
			} while (true);
		} catch (Exception e) {
			Log.e(getClass().getName(), e.toString());
			failed = true;
		} finally {
			if (out != null) {
				out.close();
			}
			if (stream != null) {
				stream.close();
			}
		}

		// Reached after success, failure and cancel alike, so the dialog closes before the outcome
		// is reported.
		progressDialog.dismiss();

		// A failed read leaves a partial file, which is deleted like a cancelled one. isInterrupted
		// is never cleared, so after one interrupt() every later download on this instance ends
		// here and deletes its file.
		if (!failed && validateNotInterrupted()) {
			Message msg = new Message();
			msg.what = PlayerState.SONG_DOWNLOAD_END;
			// The bell is attached so the receiver knows which file finished.
			msg.obj = bell;
			callbackHandler.sendMessage(msg);
		} else {
			downloadingMediaFile.delete();
		}
	}

	/**
	 * Fetches bell's download URL into audioPath/audioFilename without the folder check or
	 * progress messages, then plays the file unless the download was cancelled.
	 */
	public void downloadPreAudio(final ResponseModel bell, File audioPath,
			String audioFilename) throws IOException {
		String mediaUrl = bell.get_download_url();

		URL url = new URL(mediaUrl);
		URLConnection cn = url.openConnection();
		cn.connect();
		int contentLength = cn.getContentLength();
		Log.d("***", "contentLength = " + contentLength);

		final InputStream stream = cn.getInputStream();
		if (stream == null) {
			Log.e(getClass().getName(),
					"Unable to create InputStream for mediaUrl:" + mediaUrl);
		}

		// Each preview overwrites the same cache file.
		downloadingMediaFile = new File(audioPath, audioFilename);

		final FileOutputStream out = new FileOutputStream(downloadingMediaFile);
		try {
			byte buf[] = new byte[16384];
			int totalBytesRead = 0, incrementalBytesRead = 0;
			do {
				int numread = stream.read(buf);
				if (numread <= 0)
					break;
				out.write(buf, 0, numread);
				totalBytesRead += numread;
				incrementalBytesRead += numread;
				totalKbRead = totalBytesRead / 1000;

				if (!validateNotInterrupted()) {
					break;
				}
			} while (true);
		} catch (Exception e) {
			Log.e(getClass().getName(), e.toString());
			// A failed read is passed on, so the partial file is never played.
			throw e;
		} finally {
			if (out != null) {
				out.close();
			}
			if (stream != null) {
				stream.close();
			}
		}

		// Sent even after a cancel, so the dialog still switches to its playing state.
		uiHandler.sendEmptyMessage(0);

		if (validateNotInterrupted()) {
			startMediaPlayer();
		} else {
			downloadingMediaFile.delete();
		}
	}

	/**
	 * Deletes whichever file the last download or isDownloadAudio call pointed at, which can be an
	 * already saved file.
	 */
	public void cancelDownloadAudio() {
		if (downloadingMediaFile != null && downloadingMediaFile.exists()) {
			downloadingMediaFile.delete();
		}
	}

	/**
	 * Returns true while no interrupt was requested. Otherwise, as a side effect, it stops and
	 * releases any current player before returning false; because the download loop calls it per
	 * chunk, a cancel also ends playback.
	 */
	private boolean validateNotInterrupted() {
		if (isInterrupted) {
			if (mediaPlayer != null) {
				try {
					if (this.mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						try {
							mediaPlayer.prepare();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				mediaPlayer.release();
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Plays downloadingMediaFile from the start, without looping, and begins the one-second
	 * position polling; failures are only logged.
	 */
	private void startMediaPlayer() {
		try {
			mediaPlayer = createMediaPlayer(downloadingMediaFile);

			mediaPlayer.seekTo(0);
			mediaPlayer.setLooping(false);
			mediaPlayer.start();

			initPlayProgressUpdater();
			startPlayProgressUpdater();

		} catch (IOException e) {
			Log.e(getClass().getName(),
					"Error initializing the MediaPlayer.", e);
			return;
		}
	}

	private void initPlayProgressUpdater() {
		if (progressBar != null && mediaPlayer != null) {
			// Sets the bar's range to the duration in milliseconds, so positions from
			// getCurrentPosition map onto it directly.
			progressBar.setMax(mediaPlayer.getDuration());
		}
	}

	// ////////////////////////////////////////////////////////
	// ///////completed download ///////////////////////
	// ////////////////////////////////////////////////////////

	public void startSaveFileMediaPlayer(int songId) {
		// cleanup any existing MediaPlayer, if needed
		closeMediaPlayer();

		try {
			// Plays songId + ".dat" from the private "classics" dir.
			File bufferedFile = new File(context.getDir("classics",
					Context.MODE_PRIVATE), songId + ".dat");
			Log.e(getClass().getName(),
					"Buffered File path: " + bufferedFile.getAbsolutePath());
			Log.e(getClass().getName(),
					"Buffered File length: " + bufferedFile.length() + "");
			mediaPlayer = createMediaPlayer(bufferedFile);

			mediaPlayer.start();

			// SONG_PLAY_START is sent only after start() succeeds; a failure to open or prepare
			// the file sends nothing.
			Message msg = new Message();
			msg.what = PlayerState.SONG_PLAY_START;
			callbackHandler.sendMessage(msg);

			initPlayProgressUpdater();
			startPlayProgressUpdater();
		} catch (IOException e) {
			Log.e(getClass().getName(),
					"Error initializing the MediaPlayer.", e);
			return;
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// /////////// play ////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////
	private MediaPlayer createMediaPlayer(File mediaFile) throws IOException {

		// Returns a player that is already prepared but not started. On a prepare failure the
		// player is released before the exception is rethrown, so no half-built player leaks.
		final MediaPlayer mPlayer = new MediaPlayer();

		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				setPlayedDuration();

				Message msg = new Message();
				msg.what = PlayerState.SONG_PLAY_COMPLETE;
				callbackHandler.sendMessage(msg);
				// One second after completion, playEndNotification moves the bar and the time text
				// to the full duration.
				handler.postDelayed(playEndNotification, 1000);
				
				// progressDialog must be set here, which getInstance and the dialog constructors
				// do.
				progressDialog.dismiss();
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(getClass().getName(), "Error in MediaPlayer: (" + what
						+ ") with extra (" + extra + ")");
				return false;
			}
		});

		// The player keeps its own copy of the descriptor, so the stream is closed once it is set.
		FileInputStream fis = new FileInputStream(mediaFile);
		try {
			mPlayer.setDataSource(fis.getFD());
		} finally {
			fis.close();
		}

		try {
			mPlayer.prepare();
		} catch (IOException e) {
			mPlayer.release();
			throw e;
		}
		return mPlayer;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Reschedules itself every 1000 ms through handler while the player reports playing. Once it
	 * stops, polling ends until start() calls this again.
	 */
	public void startPlayProgressUpdater() {
		boolean isPlaying = false;
		if (mediaPlayer != null) {
			try {
				isPlaying = mediaPlayer.isPlaying();
			} catch (IllegalStateException e) {
				Log.e(getClass().getName(), e.toString());
			}

			Runnable notification = new Runnable() {
				public void run() {
					setPlayedDuration();

					startPlayProgressUpdater();
				}
			};
			// A player that throws IllegalStateException counts as not playing, so polling stops
			// instead of looping on errors.
			if (isPlaying) {
				handler.postDelayed(notification, 1000);
			}
		}
	}
	
	/**
	 * Reads the duration again so the bar and text show the full length even if the last poll
	 * landed short of the end.
	 */
	Runnable playEndNotification = new Runnable() {
		public void run() {
			if (mediaPlayer != null) {
		    	try {
		    		if (progressBar != null) {
		    			progressBar.setProgress(mediaPlayer.getDuration());
		    		}
		    		
		        	String curPlayTimeText = Utils.getSongDurationTime(mediaPlayer.getDuration());

		        	if (textPlayed != null) {
		        		textPlayed.setText(curPlayTimeText);
		        	}
		    	} catch (Exception e) {
		    		Log.e(getClass().getName(), e.toString());
		    	}
			}
		}
	};

	/**
	 * mediaPlayer must be non-null whenever progressBar is set; only IllegalStateException is
	 * caught.
	 */
	private void setPlayedDuration() {
		if (progressBar != null) {
			try {
				int curPlayingPosition = mediaPlayer.getCurrentPosition();

				progressBar.setProgress(curPlayingPosition);
			} catch (IllegalStateException e) {
				Log.e(getClass().getName(), "aaaaaa = " + e.toString());
			}
		}
	}

	public void nextSeek() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			// Jumps 10 seconds ahead; at 5000 ms the target is 15000 ms.
			int nextSeekPosition = 10000 + mediaPlayer.getCurrentPosition();

			mediaPlayer.seekTo(nextSeekPosition);
		}
	}

	public void preSeek() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			// Jumps 10 seconds back; at 25000 ms the target is 15000 ms.
			int preSeekPosition = mediaPlayer.getCurrentPosition() - 10000;

			mediaPlayer.seekTo(preSeekPosition);
		}
	}

	/**
	 * Sets the flag first, so the running download loop sees it on its next chunk; the validate
	 * call stops any current playback at once.
	 */
	public void interrupt() {
		isInterrupted = true;
		validateNotInterrupted();
	}

	/**
	 * Copies oldLocation byte for byte into newLocation, replacing any existing content. The
	 * source file is left in place.
	 */
	public void moveFile(File oldLocation, File newLocation) throws IOException {

		if (oldLocation.exists()) {
			BufferedInputStream reader = new BufferedInputStream(
					new FileInputStream(oldLocation));
			BufferedOutputStream writer = new BufferedOutputStream(
					new FileOutputStream(newLocation, false));
			try {
				byte[] buff = new byte[8192];
				int numChars;
				while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
					writer.write(buff, 0, numChars);
				}
			} catch (IOException ex) {
				throw new IOException("IOException when transferring "
						+ oldLocation.getPath() + " to "
						+ newLocation.getPath());
			} finally {
				try {
					if (reader != null) {
						// The writer is closed first so its buffered bytes are flushed before the
						// streams are released.
						writer.close();
						reader.close();
					}
				} catch (IOException ex) {
					// A failed flush leaves the copy incomplete, so the caller is told.
					throw new IOException("Error closing files when transferring "
									+ oldLocation.getPath() + " to "
									+ newLocation.getPath());
				}
			}
		} else {
			throw new IOException("Old location does not exist when transferring "
					+ oldLocation.getPath() + " to " + newLocation.getPath());
		}
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	/**
	 * Pausing does not cancel the polling task already posted; that task runs once more, sees the
	 * player is not playing, and stops.
	 */
	public void pause() {
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			} catch (IllegalStateException e) {
				Log.e(getClass().getName(), e.toString());
			}
		}
	}

	/**
	 * Resumes playback and restarts the one-second polling that stopped when playback paused.
	 */
	public void start() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.start();
			} catch (IllegalStateException e) {
				Log.e(getClass().getName(), e.toString());
			}

			startPlayProgressUpdater();
		}
	}

	public Dialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(Dialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	public void setMessageTextView(TextView messageTextView) {
		this.messageTextView = messageTextView;
	}

	public void setCancelBtn(Button cancelBtn) {
		this.cancelBtn = cancelBtn;
	}

	public void setDialog_progress(ProgressBar Dialog_progress) {
		this.Dialog_progress = Dialog_progress;
	}
}
