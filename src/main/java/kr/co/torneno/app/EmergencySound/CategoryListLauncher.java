/*
 * Lists the sound items of one category, lets the user stream a preview or download an item, and
 * makes a downloaded file the system ringtone or notification sound. onCreate reads the category
 * extras, and setContent binds a ListAdapter built from a server list URL. A DownloadMediaPlayer
 * reports to handler: SONG_DOWNLOAD_END starts a MusicScannerClient, whose scan result becomes the
 * default sound and is posted back as SONG_SETTING_END. isPay and pay post to the server, and
 * their handlers either show a prompt or continue to startDownloadSaveAudioOk with the stored
 * bell. Every flow shares and replaces the progressDialog and audioHearDownload fields.
 */
package kr.co.torneno.app.EmergencySound;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zetacube.libzc.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import kr.co.velrotor.app.alrimee.adapter.ListAdapter;
import kr.co.velrotor.app.alrimee.bean.ResponseModel;
import kr.co.velrotor.app.alrimee.dialog.DialogFactory;
import kr.co.velrotor.app.alrimee.handler.JSONHandler;
import kr.co.velrotor.app.alrimee.http.HttpConnection;
import kr.co.velrotor.app.alrimee.media.DownloadMediaPlayer;
import kr.co.velrotor.app.alrimee.media.PlayerState;

public class CategoryListLauncher extends Activity {
	private String Category_Code;
	private String Category_Name;
	private TextView Category_Mb;
	private Context _ctx;
	private ListView lv;
	private View footerView;
	private ListAdapter adapter;
	/**
	 * Shared by the preview, download and payment flows; each flow overwrites it, so the handlers
	 * and onPause act on whichever dialog was created last.
	 */
	private Dialog progressDialog;
	/**
	 * Set by startDownloadSaveAudio. pay sends both values to the server, and the payment prompt
	 * formats price into its message.
	 */
	private int price = 0;
	private String id = "";
	private AudioManager audioManager = null;
	private DownloadMediaPlayer audioHearDownload;
	/**
	 * True while a streamed preview is active. It is cleared when that dialog is dismissed or
	 * streaming fails, and onPause checks it to decide whether to close the dialog.
	 */
	private boolean isHear = false;
	/**
	 * Item kept so that isPayhandler and payHandler can resume its download after the server
	 * replies.
	 */
	private ResponseModel bell;

	private AdView adView;
	final String appid = "YOUR_ZETACUBE_APP_ID"; // ZetaCube appId

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_launch_list);

		// 1. 광고를 생성한다.
		adView = (AdView) findViewById(R.id.adView);
		// 2. 광고를 요청한다.
		adView.loadAd(appid, null, true);
		// 3. 리스너를 설정한다.(optional)
		adView.setOnAdViewListener(new AdView.OnAdViewListener() {
			// 4. 광고 요청에 실패하였다.
			public void receiveAdError(int errcode, String errmsg, String url) {
				Log.i("test", "receiveAdError : errcode" + errcode);
			}

			// 5. 광고를 수신하였다.
			public void receiveAd(final String url) {
				Log.i("test", "receiveAd : " + url);
			}
		});

		// Kept for handler and MusicScannerClient, which need a context for toasts and for setting
		// the default sound.
		_ctx = this;
		Category_Code = getIntent().getStringExtra("category_code");
		Category_Name = getIntent().getStringExtra("category_name");
		Category_Mb = (TextView) findViewById(R.id.category_main_bar);
		Category_Mb.setText(Category_Name);
		setContent(Category_Code);

		// onKeyDown uses this for the volume keys.
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	}

	// 각 카테고리의 리스트 구현
	public void setContent(String mid) {
		lv = getListView();
		// Any earlier footer is removed before a new one is added, so repeated calls do not stack
		// footers.
		removeFooterView();
		String url = getString(R.string.url_product_list);
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		sb.append("?pagesize=100000&category=10&category_code="); // 한 카테고리
																	// 내 모든 리스트를
																	// 보이려 페이지수를
																	// 큰 수로 세팅
		sb.append(mid);

		this.adapter = new ListAdapter(this, R.layout.list_row, sb.toString(),
				false, true, "");
		footerView = LayoutInflater.from(this).inflate(R.layout.more_row, null);
		Button btn_more = (Button) footerView.findViewById(R.id.btn_more);
		btn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer button asks the adapter to fetch again; with pagesize=100000, one
				// fetch is meant to cover a whole category.
				adapter.getDataSource();
			}
		});
		lv.addFooterView(footerView);
		// Nothing in this class makes the list visible again after this.
		lv.setVisibility(View.INVISIBLE);
		lv.setAdapter(this.adapter);
	}

	/**
	 * Looks the list up again on each call and sets a transparent cache hint, so the list does not
	 * paint a solid background while scrolling.
	 */
	public ListView getListView() {
		ListView lv = (ListView) findViewById(R.id.lv_search);
		lv.setCacheColorHint(Color.parseColor("#00000000"));
		return lv;
	}

	public void removeFooterView() {
		// The footer count is 0 on the first call, while footerView is still null, so nothing is
		// removed then.
		if (lv.getFooterViewsCount() > 0) {
			lv.removeFooterView(footerView);
		}
	}

	public View getFooterView() {
		return footerView;
	}

	// 부팅벨을 설정했을 때
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// SONG_DOWNLOAD_END starts scanning the saved file to set it as a default sound;
			// SONG_SETTING_END reports which default was set. Other codes are ignored.
			switch (msg.what) {
			case PlayerState.SONG_DOWNLOAD_END:
				ResponseModel rModel = (ResponseModel) msg.obj;
				// The client connects in its own constructor, so the new object does not need to
				// be stored.
				new MusicScannerClient(_ctx, rModel);
				break;
			case PlayerState.SONG_SETTING_END:
				ResponseModel rmodel = (ResponseModel) msg.obj;
				if (rmodel.get_down_type().equals("noti")) {
					Toast.makeText(_ctx, R.string.already_set_noti,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(_ctx, R.string.already_set_bell,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Scans one downloaded file and then makes it the default sound. Down type "noti" selects the
	 * Notifications folder and the notification type; any other value selects the ringtone folder
	 * and type.
	 */
	class MusicScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
		private Context _ctx;
		private MediaScannerConnection mediaScanConn;
		private String filePath;
		private ResponseModel rmodel;

		/**
		 * Connects once filePath is set, since connect() may call onMediaScannerConnected() at once.
		 */
		public MusicScannerClient(Context context, ResponseModel rm) {
			_ctx = context;
			// The connection uses this client as its listener, so the connected and scan-completed
			// callbacks arrive at the methods below.
			mediaScanConn = new MediaScannerConnection(_ctx, this);

			rmodel = rm;

			Log.d("DEBUG", rmodel.get_down_type());

			if (rmodel.get_down_type().equals("noti")) {
				filePath = resolveInFolder("/sdcard/Alrimee/Notifications/",
						rm.get_pfile_download());
			} else {
				filePath = resolveInFolder("/sdcard/Alrimee/Ringtones/",
						rm.get_pfile_download());
			}
			mediaScanConn.connect();
		}

		/**
		 * Joins base and name, and returns the joined path only if its canonical form lies inside
		 * base. For example, "a.mp3" gives ".../Ringtones/a.mp3", while "../a.mp3" resolves to the
		 * parent folder and yields null. An IOException also yields null.
		 */
		private String resolveInFolder(String base, String name) {
			String joined = base + name;
			try {
				String dir = new File(base).getCanonicalPath();
				String target = new File(joined).getCanonicalPath();
				// The separator is added so that a sibling folder sharing the prefix, such as
				// Ringtones2, does not match.
				if (target.startsWith(dir + File.separator)) {
					return joined;
				}
			} catch (IOException e) {
				Log.e(getClass().getName(), "Error resolving file path.", e);
			}
			return null;
		}

		// 스캐너에 연결되면 파일 스캔을 요청한다.
		@Override
		public void onMediaScannerConnected() {
			// A rejected path still opened a connection, so it is closed here. In that case no
			// default is set and no SONG_SETTING_END is sent.
			if (filePath == null) {
				mediaScanConn.disconnect();
				return;
			}
			mediaScanConn.scanFile(filePath, "mp3");
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {

			// The scanned uri becomes the system default for the chosen type, then SONG_SETTING_END tells
			// the activity handler to show the matching toast.
			if (rmodel.get_down_type().equals("noti")) {
				RingtoneManager.setActualDefaultRingtoneUri(_ctx,
						RingtoneManager.TYPE_NOTIFICATION, uri);
			} else {
				RingtoneManager.setActualDefaultRingtoneUri(_ctx,
						RingtoneManager.TYPE_RINGTONE, uri);
			}

			// The scanner callback is not on the UI thread, so the toast is requested through
			// handler, which was created on the main thread.
			Message msg = new Message();
			msg.what = PlayerState.SONG_SETTING_END;
			msg.obj = rmodel;
			handler.sendMessage(msg);
			mediaScanConn.disconnect();
		}
	};


	// 부팅벨 듣기(스트리밍)

	public void startDownloadHearAudio(ResponseModel bell) {

		try {
			// The previous player is interrupted first, so two downloads or previews do not run at
			// once.
			stopPlaySound();
			isHear = true;

			// Messages this player sends to handler are handled by the switch above.
			audioHearDownload = new DownloadMediaPlayer(this, handler, bell);
			progressDialog = DialogFactory.getInstance().getProgressDialog(
					this, audioHearDownload, R.string.contacting);
			// DialogFactory exposes the dialog's message view and cancel button through static
			// getters. They are read right after getProgressDialog and handed to the player.
			audioHearDownload.setProgressDialog(progressDialog);
			audioHearDownload.setMessageTextView(DialogFactory
					.getMessageTextView());
			audioHearDownload.setCancelBtn(DialogFactory.getCancelBtn());
			progressDialog.show();

			audioHearDownload.startStreaming(1717L, 214L);

			// set OnErrorListener
			if (audioHearDownload.getMediaPlayer() != null) {
				audioHearDownload.getMediaPlayer().setOnErrorListener(
						new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								return false;
							}
						});
			}

			// Dismissal by any path, including onPause, clears isHear.
			if (progressDialog != null)
				progressDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								isHear = false;
							}
						});
		} catch (IOException e) {
			Log.e(getClass().getName(), "Error starting to stream audio.", e);
			// The dismiss listener is attached only after startStreaming returns, so isHear must
			// be reset here by hand.
			isHear = false;
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

	/**
	 * Stores price, id and item, then starts the download. A non-numeric price makes
	 * Integer.valueOf throw before id or bell are updated.
	 */
	public void startDownloadSaveAudio(ResponseModel rm) {
		price = 0;
		price = Integer.valueOf(rm.get_price());

		id = "";
		id = rm.get_id();

		bell = null;
		bell = rm;

		startDownloadSaveAudioOk(bell);

	}

	// 부팅벨 다운로드

	public void startDownloadSaveAudioOk(ResponseModel bell) {

		try {
			stopPlaySound();
			audioHearDownload = new DownloadMediaPlayer(this, handler, bell);
			progressDialog = DialogFactory.getInstance().getProgressDialog(
					this, audioHearDownload, R.string.contacting);
			audioHearDownload.setProgressDialog(progressDialog);
			audioHearDownload.setMessageTextView(DialogFactory
					.getMessageTextView());
			// Unlike a preview, the download also gets the dialog's progress view. It sets no
			// dismiss listener and no isHear, so onPause leaves this dialog open.
			audioHearDownload.setDialog_progress(DialogFactory
					.getDialog_progress());
			audioHearDownload.setCancelBtn(DialogFactory.getCancelBtn());
			progressDialog.show();
			audioHearDownload.startDownloading(1717L, 214L);

			// set OnErrorListener
			if (audioHearDownload.getMediaPlayer() != null) {
				audioHearDownload.getMediaPlayer().setOnErrorListener(
						new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								return false;
							}
						});
			}
		} catch (IOException e) {
			Log.e(getClass().getName(), "Error starting to download audio.", e);
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

	// 멈춤
	private void stopPlaySound() {
		if (audioHearDownload != null) {
			// Only interrupts the player; the field keeps the old player until the next start
			// replaces it.
			audioHearDownload.interrupt();
		}
	}

	/**
	 * Handles the reply to isPay. what 1 is a connection failure; what 2 carries the server
	 * response text in obj.
	 */
	public Handler isPayhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 접속불가.
			case 1:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Log.d("***", "접속오류");
				break;
			case 2:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				JSONHandler jHandler = new JSONHandler((String) msg.obj, 2);
				ArrayList<ResponseModel> list = jHandler.getResponseModelList();

				// 응답이 비어 있으면 접속오류로 처리
				if (list == null || list.size() == 0) {
					Log.d("***", "접속오류");
					break;
				}

				ResponseModel rm = list.get(0);

				// A pay flag of "N" opens a confirm dialog with price in the first message, and OK
				// goes on to pay. Any other flag downloads the stored bell at once.
				if (rm.get_pay_yn().equals("N")) {

					String msg1 = String.format(
							getString(R.string.point_pay_msg1), price);

					progressDialog = DialogFactory.getIsPayDialog(
							CategoryListLauncher.this, msg1,
							getString(R.string.point_pay_msg2));

					// The OK and cancel buttons are read from DialogFactory right after
					// getIsPayDialog, so they belong to the dialog just built.
					DialogFactory.getOkBtn().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									progressDialog.dismiss();
									pay();
								}
							});

					DialogFactory.getCancelBtn().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									progressDialog.dismiss();
								}
							});

					progressDialog.show();
				} else {
					startDownloadSaveAudioOk(bell);
				}

				break;

			}
		}
	};

	/**
	 * Asks the server whether this phone line has paid for item id; the reply goes to
	 * isPayhandler. The dialog cannot be cancelled, so only the handler closes it.
	 */
	private void isPay(String id) {
		progressDialog = DialogFactory.getProgressDialog(this,
				R.string.contacting);
		progressDialog.setCancelable(false);
		progressDialog.show();
		TelephonyManager mng = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String num = mng.getLine1Number();
		String url = getString(R.string.url_isPay);
		String data = "user_id=" + num + "&id=" + id;

		HttpConnection conn = new HttpConnection(isPayhandler);
		conn.post(url, data);
	}

	/**
	 * Charges price for item id to this phone line; the result goes to payHandler.
	 */
	private void pay() {
		progressDialog = DialogFactory.getProgressDialog(this,
				R.string.contacting);
		progressDialog.setCancelable(false);
		progressDialog.show();
		TelephonyManager mng = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String num = mng.getLine1Number();
		String url = getString(R.string.url_pay);
		String data = "user_id=" + num + "&id=" + id + "&price="
				+ String.valueOf(price);

		HttpConnection conn = new HttpConnection(payHandler);
		conn.post(url, data);

	}

	public Handler payHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 접속불가.
			case 1:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Log.d("***", "접속오류");
				break;
			case 2:

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				JSONHandler jHandler = new JSONHandler((String) msg.obj, 3);
				ArrayList<ResponseModel> responseModelList = jHandler
						.getResponseModelList();

				// 응답이 비어 있으면 접속오류로 처리
				if (responseModelList == null || responseModelList.size() == 0) {
					Log.d("***", "접속오류");
					break;
				}

				ResponseModel rm = responseModelList.get(0);

				// Result "Y" resumes the stored bell's download, and "N" offers to open
				// PointActivity. Any other value only closes the progress dialog.
				if (rm.get_result().equals("Y")) {

					startDownloadSaveAudioOk(bell);

				} else if (rm.get_result().equals("N")) {

					progressDialog = DialogFactory.getIsPayDialog(
							CategoryListLauncher.this,
							getString(R.string.point_need_msg1),
							getString(R.string.point_need_msg2));

					DialogFactory.getOkBtn().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									progressDialog.dismiss();
									Intent i = new Intent(
											CategoryListLauncher.this,
											PointActivity.class);
									startActivity(i);
								}
							});

					DialogFactory.getCancelBtn().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									progressDialog.dismiss();
								}
							});

					progressDialog.show();

				}
				break;


			}

		}
	};


	// 백버튼
	@Override
	public void onBackPressed() {
		finish();
	}

	// 소리 조절
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys change the music stream with the system volume UI and report the event
		// as consumed. Every other key goes to the default handling.
		boolean consumedEvent = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		default:
			consumedEvent = super.onKeyDown(keyCode, event);
		}

		return consumedEvent;

	}

	// 액티비티가 onPause 될 때 현재 재생 중인 음악도 정지
	@Override
	protected void onPause() {
		// The player is interrupted on every pause, but the dialog is dismissed only for a
		// preview; a download's dialog stays open.
		super.onPause();
		stopPlaySound();
		if (isHear) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

}
