/*
 * Shows a paged list of sound items, where three top tabs each rebuild the list for one mid value
 * and a footer button asks the adapter for more rows. Public methods preview an item by streaming
 * it or save it by downloading it, both through a DownloadMediaPlayer tied to a progress dialog
 * from DialogFactory. isPay and pay post the phone's line number and the chosen item id to the
 * server, and isPayhandler and payHandler parse the JSON replies to either show a prompt or start
 * the download. startDownloadSaveAudio must set price, id and bell before those later steps read
 * them.
 */
package kr.co.torneno.app.EmergencySound;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

import java.io.IOException;
import java.util.ArrayList;

import kr.co.velrotor.app.alrimee.adapter.NewListAdapter;
import kr.co.velrotor.app.alrimee.bean.ResponseModel;
import kr.co.velrotor.app.alrimee.dialog.DialogFactory;
import kr.co.velrotor.app.alrimee.handler.JSONHandler;
import kr.co.velrotor.app.alrimee.http.HttpConnection;
import kr.co.velrotor.app.alrimee.media.DownloadMediaPlayer;
import kr.co.velrotor.app.alrimee.media.PlayerState;

public class NewListActivity extends Activity {

	private ListView lv;
	private View footerView;
	private Button btn_top_menu_1;
	private Button btn_top_menu_2;
	private Button btn_top_menu_3;
	private NewListAdapter adapter;
	private TextView main_bar;
	/**
	 * Holds whichever dialog was built last (download progress, network progress, payment prompt
	 * or exit question); the button listeners below read this field when clicked.
	 */
	private Dialog progressDialog;
	private Typeface myNewFace;
	/**
	 * Parsed from the selected item by startDownloadSaveAudio; used in the unpaid prompt text and
	 * in the pay request body.
	 */
	private int price = 0;
	/**
	 * Item id sent as the id parameter by isPay and pay.
	 */
	private String id = "";
	private AudioManager audioManager = null;
	/**
	 * Latest player; stopPlaySound interrupts it before a new one replaces it, so only the newest
	 * keeps running.
	 */
	private DownloadMediaPlayer audioHearDownload;
	/**
	 * Item remembered by startDownloadSaveAudio so the asynchronous server replies can start its
	 * download later.
	 */
	private ResponseModel bell;
	/**
	 * True while a preview stream's dialog is up; cleared on that dialog's dismissal or a failed
	 * start, and read by onPause.
	 */
	private boolean isHear = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		// 폰트설정
		myNewFace = Typeface.createFromAsset(getAssets(),
				"fonts/H2GTRE.TTF");
		main_bar = (TextView) findViewById(R.id.main_bar);
		main_bar.setTypeface(myNewFace);

		// onKeyDown uses this to send volume keys to the music stream.
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		btn_top_menu_1=(Button)findViewById(R.id.btn_top_menu_1);
		btn_top_menu_2=(Button)findViewById(R.id.btn_top_menu_2);
		btn_top_menu_3=(Button)findViewById(R.id.btn_top_menu_3);
		btn_top_menu_1.setOnClickListener(topOnClick);
		btn_top_menu_2.setOnClickListener(topOnClick);
		btn_top_menu_3.setOnClickListener(topOnClick);
		
		// Loads mid "1" at start, matching the first tab.
		setContent("1");
	}
	
	
	View.OnClickListener topOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each case gives its own tab the normal drawable and the other two the _down
			// drawable, then reloads the list with that tab's mid.
			switch (v.getId()) {
			case R.id.btn_top_menu_1:
				btn_top_menu_1.setBackgroundResource(R.drawable.top_menu_1);
				btn_top_menu_2.setBackgroundResource(R.drawable.top_menu_2_down);
				btn_top_menu_3.setBackgroundResource(R.drawable.top_menu_3_down);
				setContent("1");
				break;
			case R.id.btn_top_menu_2:
				btn_top_menu_1.setBackgroundResource(R.drawable.top_menu_1_down);
				btn_top_menu_2.setBackgroundResource(R.drawable.top_menu_2);
				btn_top_menu_3.setBackgroundResource(R.drawable.top_menu_3_down);
				setContent("2");
				break;
			case R.id.btn_top_menu_3:
				btn_top_menu_1.setBackgroundResource(R.drawable.top_menu_1_down);
				btn_top_menu_2.setBackgroundResource(R.drawable.top_menu_2_down);
				btn_top_menu_3.setBackgroundResource(R.drawable.top_menu_3);
				setContent("3");
				break;
			}
		}
	};

	
	/**
	 * Rebuilds the list for one mid: drops the previous footer, makes a new adapter and footer,
	 * and hides the list before setting the adapter.
	 */
	public void setContent(String mid) {
		lv = getListView();
		// Must follow the assignment of lv, because removeFooterView reads that field; footerView
		// still refers to the previous call's footer here, and on the first call there is no
		// footer to remove.
		removeFooterView();

		// Example: mid "2" gives the url_product_list string followed by
		// "?pagesize=20&search=&category_code=&mid=2".
		String url = getString(R.string.url_product_list)+"?pagesize=20&search=&category_code=&mid="+mid;
		adapter = new NewListAdapter(NewListActivity.this, R.layout.list_row,
				url, mid);

		// ListViewのFooterにMoreButtonを追加する。
		footerView = LayoutInflater.from(NewListActivity.this).inflate(
				R.layout.more_row, null);
		Button btn_more = (Button)footerView.findViewById(R.id.btn_more);
        btn_more.setOnClickListener(new View.OnClickListener() {						
			
			@Override
			public void onClick(View v) {
				// The footer keeps no paging state; each tap hands the next fetch to the adapter.
				adapter.getDataSource();
			}
		});		
		// The footer is added before setAdapter, the order older ListView versions require for
		// header and footer views.
		lv.addFooterView(footerView);

		// リストを隠す
		lv.setVisibility(View.GONE);
		// The list was hidden just above; nothing in this class makes it visible again.
		lv.setAdapter(adapter);		

	}

	public ListView getListView() {
		ListView lv = (ListView) findViewById(R.id.lv_best);
		// A transparent cache color hint keeps the scrolling cache from painting a solid color
		// behind the rows.
		lv.setCacheColorHint(Color.parseColor("#00000000"));
		return lv;
	}

	public void removeFooterView() {

		// FooterがあればFooterを落とす。
		if (lv.getFooterViewsCount() > 0)
			lv.removeFooterView(footerView);
	}

	public View getFooterView() {
		return footerView;
	}
	
	
	/**
	 * Order matters: stop the old player, build a new one reporting to handler, bind a progress
	 * dialog to it and hand over the dialog's views, start streaming, and only then attach
	 * listeners.
	 */
	public void startDownloadHearAudio(ResponseModel bell) {
		try {
			// if a player exists already then stop it before playing again
			stopPlaySound();
			isHear = true;

			// create the download audio player
			audioHearDownload = new DownloadMediaPlayer(this,
					handler, bell);

			// get a progress dialog before starting the asynch tas and
			// start the task
			progressDialog = DialogFactory.getInstance()
					.getProgressDialog(this, audioHearDownload,
							R.string.contacting);
			audioHearDownload.setProgressDialog(progressDialog);
			// pass the views so they can be updated by the AsyncTask.
			audioHearDownload.setMessageTextView(DialogFactory
					.getMessageTextView());
			audioHearDownload.setCancelBtn(DialogFactory.getCancelBtn());

			audioHearDownload.startStreaming(1717L, 214L);

			// set an error listener on the player.
			if (audioHearDownload.getMediaPlayer() != null) {
				// Returning false tells MediaPlayer the error was not handled, so it goes on to
				// call its completion listener.
				audioHearDownload.getMediaPlayer().setOnErrorListener(
						new MediaPlayer.OnErrorListener() {

							@Override
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								return false;
							}
						});
			}
			// Any dismissal of the preview dialog, by cancel or by the player, clears isHear.
			if (progressDialog != null) {
				progressDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								isHear = false;
							}
						});
			}
			
		} catch (IOException e) {
			// If streaming cannot start, clear isHear and dismiss the dialog so none stays on
			// screen.
			Log.e(getClass().getName(), "Error starting to stream audio.", e);
			isHear = false;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	
	
	
	
	/**
	 * Only records the chosen item and starts nothing. Integer.valueOf throws
	 * NumberFormatException if get_price is not a whole number, and in that case id and bell keep
	 * their old values.
	 */
	public void startDownloadSaveAudio(ResponseModel rm) {
		price = 0;
		price = Integer.valueOf(rm.get_price());
		id = "";
		id = rm.get_id();
		bell = null;
		bell = rm;

	}

	/**
	 * Same steps as startDownloadHearAudio, but calls startDownloading and also passes the
	 * dialog's progress view; isHear stays unchanged here, so onPause leaves this dialog open
	 * unless a preview flag was already set.
	 */
	public void startDownloadSaveAudioOk(ResponseModel bell) {
		try {
			// if a player exists already then stop it before playing
			// again
			stopPlaySound();

			audioHearDownload = new DownloadMediaPlayer(this,
					handler, bell);

			// get a progress dialog before starting the asynch tas and
			// start the task
			progressDialog = DialogFactory.getInstance()
					.getProgressDialog(this, audioHearDownload,
							R.string.contacting);
			audioHearDownload.setProgressDialog(progressDialog);
			// pass the views so they can be updated by the AsyncTask.
			audioHearDownload.setMessageTextView(DialogFactory
					.getMessageTextView());
			audioHearDownload.setDialog_progress(DialogFactory
					.getDialog_progress());
			audioHearDownload.setCancelBtn(DialogFactory.getCancelBtn());

			audioHearDownload.startDownloading(1717L, 214L);

			// set an error listener on the player.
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
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
	
	private void stopPlaySound() {
		// Null until a first preview or download has been started.
		if (audioHearDownload != null) {
			audioHearDownload.interrupt();
		}
	}
	
	
	/**
	 * Passed to every DownloadMediaPlayer; only SONG_DOWNLOAD_END gets a response (a long toast),
	 * and other message codes are ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PlayerState.SONG_DOWNLOAD_END:
				Toast.makeText(getApplicationContext(), R.string.download_end_msg,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	/**
	 * Receives the isPay reply: what 1 means the connection failed and is only logged; what 2
	 * carries the response text in obj, which JSONHandler parses in mode 2.
	 */
	public Handler isPayhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				Log.d("***", "접속오류");
				break;
			}
			case 2: {
				if (progressDialog.isShowing())
					progressDialog.dismiss();

				JSONHandler jHandler = new JSONHandler((String) msg.obj,
						2);

				ArrayList<ResponseModel> responseModelList = jHandler
						.getResponseModelList();
				// Only the first parsed model is checked; an empty or null list is logged like a
				// connection error.
				if (responseModelList != null && responseModelList.size() != 0) {
					ResponseModel rm = responseModelList.get(0);
					// 결제여부 (N : 미결제)
					if (rm.get_pay_yn().equals("N")) {
						
						// price fills the placeholder in the point_pay_msg1 format string.
						String msg1=String.format(
								getString(R.string.point_pay_msg1),
								price);
						// Both buttons of this prompt only dismiss it.
						progressDialog  = DialogFactory
								.getIsPayDialog(
										NewListActivity.this,
										msg1, 
										getString(R.string.point_pay_msg2));

						// okbutton
						DialogFactory.getOkBtn()
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// dismiss the dialog
										progressDialog.dismiss();
									}
								});

						// cancelbutton
						DialogFactory.getCancelBtn().setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// dismiss the dialog
										progressDialog.dismiss();
									}
								});
						progressDialog.show();
					} else {
						// Any pay_yn value other than "N" counts as paid, and the stored bell
						// starts downloading.
						startDownloadSaveAudioOk(bell);
					}
				}else{
					Log.d("***", "접속오류");
				}

				break;
			}
			}
		}
	};

	/**
	 * Receives the pay reply: what 1 is logged as a connection failure; what 2 is parsed by
	 * JSONHandler in mode 3 and branches on the first model's result.
	 */
	public Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				Log.d("***", "접속오류");
				break;
			}

			case 2: {
				if (progressDialog.isShowing())
					progressDialog.dismiss();

				JSONHandler jHandler = new JSONHandler((String) msg.obj,
						3);

				ArrayList<ResponseModel> responseModelList = jHandler
						.getResponseModelList();
				if (responseModelList != null && responseModelList.size() != 0) {
					ResponseModel rm = responseModelList.get(0);

					// 결제결과(Y : 성공, N : 실패)
					if (rm.get_result().equals("Y")) {
						
						// A result of "Y" downloads the item saved in bell.
						startDownloadSaveAudioOk(bell);
					} else if (rm.get_result().equals("N")) {
						// A result of "N" offers the points screen; any other result value only
						// dismisses the progress dialog.
						progressDialog = DialogFactory
								.getIsPayDialog(
										NewListActivity.this,
										getString(R.string.point_need_msg1),
										getString(R.string.point_need_msg2));

						// okbutton
						DialogFactory.getOkBtn()
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// dismiss the dialog
										progressDialog.dismiss();
										// 포인트 리스트
										Intent i = new Intent(
												NewListActivity.this,
												PointActivity.class);
										// The OK button dismisses the prompt and opens
										// PointActivity.
										startActivity(i);
									}
								});
							

						// cancelbutton
						DialogFactory.getCancelBtn().setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// dismiss the dialog
										progressDialog.dismiss();
									}
								});
						progressDialog.show();
					}
				}else{
					Log.d("***", "접속오류");
				}

				break;
			}
			}
		}
	};
	/**
	 * Shows a progress dialog the user cannot cancel, then posts the check; isPayhandler receives
	 * the reply.
	 */
	private void isPay(String id) {
		progressDialog = DialogFactory.getProgressDialog(this,
				R.string.contacting);

		progressDialog.setCancelable(false);
		progressDialog.show();
		// 요청에 보낼 데이터 값
		TelephonyManager mng = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		String line1Number = mng.getLine1Number();
		String url = getString(R.string.url_isPay);
		// Example: id "15" gives "user_id=" plus the line number plus "&id=15"; if getLine1Number
		// returns null, string concatenation sends the text null.
		String data = "user_id=" + line1Number + "&id=" + id;
		HttpConnection conn = new HttpConnection(isPayhandler);
		conn.post(url, data);
	}

	/**
	 * Posts the payment with the stored id and price; payHandler receives the reply.
	 */
	private void pay() {
		progressDialog = DialogFactory.getProgressDialog(this,
				R.string.contacting);

		progressDialog.setCancelable(false);

		// 요청에 보낼 데이터 값
		TelephonyManager mng = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		String line1Number = mng.getLine1Number();
		String url = getString(R.string.url_pay);
		// Example: id "15" and price 300 give "user_id=" plus the line number plus
		// "&id=15&price=300".
		String data = "user_id=" + line1Number + "&id=" + id + "&price="
				+ String.valueOf(price);
		HttpConnection conn = new HttpConnection(payHandler);
		conn.post(url, data);
	}
	
	@Override
	public void onBackPressed(){
		// Back asks for confirmation instead of closing the screen at once.
		finish_dial();
	}
	
	/**
	 * Reuses the payment prompt layout, with the app name as title and an exit question as text;
	 * OK dismisses it and finishes the activity.
	 */
	private void finish_dial() {

		// initialize the dialog
		progressDialog = DialogFactory.getIsPayDialog(NewListActivity.this,
				getString(R.string.app_name), "종료하시겠습니까?");

		// cancelbutton
		DialogFactory.getCancelBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// dismiss the dialog
				progressDialog.dismiss();
			}
		});
		DialogFactory.getOkBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// dismiss the dialog
				progressDialog.dismiss();

				finish();
			}
		});
		progressDialog.show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Volume keys always adjust the music stream with the system volume UI and return true, so
		// the default handling does not run; all other keys go to super.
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
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any current player is interrupted when the screen leaves the foreground; the dialog is
		// dismissed only while a preview is active.
		stopPlaySound();
		if(isHear&&progressDialog!=null){
			progressDialog.dismiss();
		}
	}

}
