/*
 * An Android screen that searches a remote catalogue of sounds and lets the user preview an item
 * by streaming it or save it to storage. A saved file is then registered with the media scanner
 * and set as the default ringtone or notification sound. The search button calls setContent, which
 * builds the query URL and hands it to a ListAdapter. Preview and save each create a
 * DownloadMediaPlayer that reports back through handler. On SONG_DOWNLOAD_END a MusicScannerClient
 * scans the file, sets the default sound and posts SONG_SETTING_END, which shows a toast. A
 * payment check (isPay, then isPayhandler, pay and payHandler) also ends in
 * startDownloadSaveAudioOk.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zetacube.libzc.AdView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.velrotor.app.alrimee.adapter.ListAdapter;
import kr.co.velrotor.app.alrimee.bean.ResponseModel;
import kr.co.velrotor.app.alrimee.dialog.DialogFactory;
import kr.co.velrotor.app.alrimee.handler.JSONHandler;
import kr.co.velrotor.app.alrimee.http.HttpConnection;
import kr.co.velrotor.app.alrimee.media.DownloadMediaPlayer;
import kr.co.velrotor.app.alrimee.media.PlayerState;

public class SearchListActivity extends Activity {
	private Context _ctx;
	private AdView adView;
	private View footerView;
	/**
	 * One dialog slot shared by preview, save, payment check and payment; each flow overwrites it,
	 * so a later dismiss() closes whichever dialog was stored last.
	 */
	private Dialog progressDialog;
    private ListView lv;
    private ListAdapter adapter;
    /**
     * The current download or stream task; each new preview or save replaces it after
     * stopPlaySound has interrupted the old one.
     */
    private DownloadMediaPlayer audioHearDownload;
    /**
     * bell, price and id are set together by startDownloadSaveAudio and read later by pay() and
     * the payment handlers, so they always describe the most recent save request.
     */
    private ResponseModel bell;
    private int price = 0;
	private String id = "";
    private AudioManager audioManager = null;
    
    /**
     * True only while a preview is running: set before streaming, cleared when its dialog is
     * dismissed or streaming fails. onPause reads it to decide whether to dismiss the dialog.
     */
    private boolean isHear = false;
    // 광고 Appid
	final String appid = "YOUR_AD_APP_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		// 광고
		adView = (AdView)findViewById(R.id.adView);
		// The listener attached below only logs ad results; a failed ad load does not affect the
		// rest of the screen.
		adView.loadAd( appid, null, true);
		// 옵션정보 리스너 
		adView.setOnAdViewListener(new AdView.OnAdViewListener() {
			
			@Override
			public void receiveAdError(int errorCode, String description,String failingUrl) {
				Log.i("test", "receiveAdError : errcode" + errorCode);
				
			}
			
			@Override
			public void receiveAd(String url) {
				Log.i("test", "receiveAd : " + url);
				
			}
		});

		_ctx = this;
		// Used only by onKeyDown to route the volume keys to the music stream.
		audioManager = ((AudioManager)getSystemService(Context.AUDIO_SERVICE));
		final EditText et_search = (EditText) findViewById(R.id.et_search);
		Button btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The trimmed text is URL-encoded before it goes into the query string, so "a b"
				// is sent as "a+b" and a space cannot break the URL.
				setContent("1", URLEncoder.encode(et_search.getText().toString().trim()));
				
			}
		});
	}
	
	public void setContent(String mid, String search) {
		// lv must be assigned before removeFooterView, which reads the field. On the first search
		// footerView is still null, but the footer count is 0, so nothing is removed.
		lv = getListView();
        removeFooterView();
    	// ListAdapter 생성
        String url = getString(R.string.url_product_list) +
                "?pagesize=100000&category=" + 10 + "&search=" + search;
        adapter = new ListAdapter(this, R.layout.list_row, url, true, false, "");
        
    	// Footer(더 보기 버튼) 적용 (리스트 아래에 더보기 버튼)
    	// footer 설정
    	footerView = LayoutInflater.from(this).inflate(R.layout.more_row, null);
        Button btn_more = (Button)footerView.findViewById(R.id.btn_more);
        btn_more.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	
            	// Loading more rows is left entirely to the adapter's getDataSource.
            	adapter.getDataSource();
                
            }
        });
    	
    	// The footer is added before setAdapter because Android versions before 4.4 reject
    	// addFooterView once an adapter is set.
    	lv.addFooterView(footerView);
    	
    	// The list is hidden when each new search begins.
    	lv.setVisibility(View.INVISIBLE);
    	 
        lv.setAdapter(adapter);
	}

	public ListView getListView() {
		ListView lv = (ListView) findViewById(R.id.lv_search);
        // A transparent cache colour hint keeps rows from flashing a solid background while
        // scrolling.
        lv.setCacheColorHint(Color.parseColor("#00000000")); // 리스트 바탕 색상 지정
        return lv;
    }
    
	public void removeFooterView() {
    	// Without this guard a search with no footer yet would call removeFooterView for nothing.
    	// The count check keeps repeated searches from stacking "more" buttons.
    	if (lv.getFooterViewsCount() > 0) {
    		lv.removeFooterView(footerView);
    	}
    }
	
	public View getFooterView() {
		return footerView;
	}
	
	/**
	 * The order is: stop any running task, raise isHear, build the task and its dialog, give the
	 * task the dialog controls, show the dialog, then start streaming. The dismiss listener is
	 * attached only after streaming has started.
	 */
	public void startDownloadHearAudio(ResponseModel bell) {
		
        try {
        	
        	stopPlaySound();
        	
        	isHear = true;
        	
            // The task gets the activity's handler so it can post SONG_DOWNLOAD_END and other
            // PlayerState messages back to it.
            audioHearDownload = new DownloadMediaPlayer(this, handler, bell);
            
            // Set up a progress dialog to make the user wait.
            progressDialog = DialogFactory.getInstance().getProgressDialog(this, audioHearDownload, R.string.contacting);
            
            // 다운로드 task에 대화상자를 지정
            audioHearDownload.setProgressDialog(progressDialog);
            
            // 취소 대화상자 설정
            audioHearDownload.setMessageTextView(DialogFactory.getMessageTextView());
            audioHearDownload.setCancelBtn(DialogFactory.getCancelBtn());
            
            progressDialog.show();
            
            // 음성 다운로드 시작
            audioHearDownload.startStreaming(1717, 214);
            
            if (audioHearDownload.getMediaPlayer() != null)
            	audioHearDownload.getMediaPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {
	        		public boolean onError (MediaPlayer mp, int what, int extra) {
	        			return false;
	        		}
            	});
            
            if (progressDialog != null) {
            	// The dialog clears isHear on every dismissal, whether the user cancels or code
            	// closes it.
            	progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

        			@Override
        			public void onDismiss(DialogInterface dialog) {
        				isHear = false;
        			}
        			
        		});
            }
            
        } catch (IOException e) {
            // Resetting the flag and closing the dialog keeps the screen from being left behind a
            // waiting dialog after a failed start.
            Log.e(getClass().getName(), "Error starting to stream audio.", e);
            isHear = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
	
	/**
	 * If get_price() is not numeric, Integer.valueOf throws NumberFormatException. price is then 0
	 * while id and bell keep the previous item's values. Otherwise the item is stored and the
	 * download starts at once.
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
	
	/**
	 * Works like the preview path but calls startDownloading, also passes the progress bar view,
	 * and touches neither isHear nor the dismiss listener.
	 */
	public void startDownloadSaveAudioOk(ResponseModel bell) {
		
        try {
        	
        	stopPlaySound();
        	
            audioHearDownload = new DownloadMediaPlayer(this, handler, bell);
            
            // Set up a progress dialog to make the user wait.
            progressDialog = DialogFactory.getInstance().getProgressDialog(this, audioHearDownload, R.string.contacting);
            
            // 다운로드 task에 대화상자를 지정
            audioHearDownload.setProgressDialog(progressDialog);
            
            // 취소 대화상자 설정
            audioHearDownload.setMessageTextView(DialogFactory.getMessageTextView());
            audioHearDownload.setDialog_progress(DialogFactory.getDialog_progress());
            audioHearDownload.setCancelBtn(DialogFactory.getCancelBtn());
            
            progressDialog.show();
            
            // 음성 다운로드 시작
            audioHearDownload.startDownloading(1717, 214);
            
            if (audioHearDownload.getMediaPlayer() != null)
	            audioHearDownload.getMediaPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {
	        		public boolean onError (MediaPlayer mp, int what, int extra) {
	        			return false;
	        		}
	            });
            
        } catch (IOException e) {
            Log.e(getClass().getName(), "Error starting to download audio.", e);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

	/**
	 * Created during construction, so it runs on the main thread. A finished download starts a
	 * media scan of the saved file, and a finished setting shows a toast.
	 */
	public Handler handler = new Handler()  {
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
			
			case PlayerState.SONG_DOWNLOAD_END:

				ResponseModel b = (ResponseModel)msg.obj;
				// 음원 저장후 media scanner가 실행되도록 한다.
				new MusicScannerClient(_ctx, b);
				
				break;
				
			// 벨소리/알림음 설정 완료
			case PlayerState.SONG_SETTING_END:
				ResponseModel bb = (ResponseModel)msg.obj;
				
				// Only the type "noti" counts as a notification sound; any other value is reported
				// as a ringtone.
				if(bb.get_down_type().equals("noti")){
					Toast.makeText(_ctx, R.string.already_set_noti, Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(_ctx, R.string.already_set_bell, Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
		}
	};
	
	/**
	 * Does nothing before the first preview or save has created a task.
	 */
	private void stopPlaySound() {
		if (audioHearDownload != null)
			audioHearDownload.interrupt();
	}
	
	// 결제여부 확인
  	public Handler isPayhandler = new Handler() {

  		@Override
  		public void handleMessage(Message msg) {

  			// The code treats what == 2 as a reply body in msg.obj and what == 1 as a connection
  			// failure; other codes are ignored.
  			switch(msg.what) {
  			case 2: 
  				if (progressDialog.isShowing())progressDialog.dismiss();
  				
  				 JSONHandler jHandler = new JSONHandler((String)msg.obj, 2);
  				 ArrayList<ResponseModel> responseModelList = jHandler.getResponseModelList();
  				 
  				 if (responseModelList == null || responseModelList.size() == 0) {
  					 Log.d("***", "접속오류");
  				 } else {
  					 ResponseModel rm = responseModelList.get(0);
  					 // When pay_yn is "N" a confirmation dialog is shown. For example, with price
  					 // 300 the value 300 is formatted into point_pay_msg1. Any other value goes
  					 // straight to the download.
  					 if (rm.get_pay_yn().equals("N")) {	// 결제 안함
  						 
  						 String msg1 = String.format(getString(R.string.point_pay_msg1), price);
  	 	   				 // The progress dialog is replaced by the confirmation dialog, so the
  	 	   				 // button listeners below dismiss the confirmation, and pay() then
  	 	   				 // replaces it again.
  	 	   				 progressDialog = DialogFactory.getIsPayDialog(SearchListActivity.this, msg1, getString(R.string.point_pay_msg2));
  	 	   				
  	 	   				 // The buttons are fetched after getIsPayDialog, so they belong to the
  	 	   				 // dialog just built.
  	 	   				 DialogFactory.getOkBtn().setOnClickListener(new View.OnClickListener() {
  	 	   					 public void onClick(View v) {
  	 	   						 progressDialog.dismiss();
  	 	   						 pay();
  	 	   					 }
  	 	   				 });
  	 	   				 DialogFactory.getCancelBtn().setOnClickListener(new View.OnClickListener() {
  	 	   					 public void onClick(View v) {
  	 	   						 progressDialog.dismiss();
  	 	   					 }
  	 	   				 });

  	 	   				 progressDialog.show();

  					 } else {	// 결제함.
  						 startDownloadSaveAudioOk(bell);
  					 }
  				 }
  				break;
  				
  			case 1 : 
  				if (progressDialog.isShowing())progressDialog.dismiss();
  				
  				Log.d("***", "접속오류");
  				break;
  			}
  		}
  	};
  	
  	public Handler payHandler = new Handler() {

  		@Override
  		public void handleMessage(Message msg) {

  			switch(msg.what) {
  			case 2: 
  				if (progressDialog.isShowing())progressDialog.dismiss();
  				
  				 JSONHandler jHandler = new JSONHandler((String)msg.obj, 3);
  				 ArrayList<ResponseModel> responseModelList = jHandler.getResponseModelList();
  				 
  				 if (responseModelList == null || responseModelList.size() == 0) {
  					 Log.d("***", "접속오류");
  				 } else {
  					 ResponseModel rm = responseModelList.get(0);
  					 // "Y" starts the save, "N" offers to open PointActivity, and any other result
  					 // does nothing beyond closing the progress dialog.
  					 if (rm.get_result().equals("Y")) {
  						 
  						startDownloadSaveAudioOk(bell);
  						 
  					 } else if (rm.get_result().equals("N")) {

  						 progressDialog = DialogFactory.getIsPayDialog(SearchListActivity.this, getString(R.string.point_need_msg1), getString(R.string.point_need_msg2));
  						 
  						 DialogFactory.getOkBtn().setOnClickListener(new View.OnClickListener() {
  							 public void onClick(View v) {
  								 progressDialog.dismiss();
  								 Intent i = new Intent(SearchListActivity.this, PointActivity.class);
  									startActivity(i);
  							 }
  						 });
  						 DialogFactory.getCancelBtn().setOnClickListener(new View.OnClickListener() {
  							 public void onClick(View v) {
  								 progressDialog.dismiss();
  							 }
  						 });
  						 progressDialog.show();
  					 }
  				 }
  				break;
  				
  			case 1 : 
  				if (progressDialog.isShowing())progressDialog.dismiss();
  				
  				Log.d("***", "접속오류");
  				break;
  			}
  		}
  	};
  	
  	private void isPay(String id) {
  		// 접속중 표시.
  		progressDialog = DialogFactory.getProgressDialog(this, R.string.contacting);
  		progressDialog.setCancelable(false);
  		progressDialog.show();
  		
  		TelephonyManager mng = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
  		String num = mng.getLine1Number();
  		
  		String url = getString(R.string.url_isPay);
  		String data = "user_id=" + num + "&id=" + id;
  		
  		HttpConnection conn = new HttpConnection(isPayhandler);
  		conn.post(url, data);
  	}
  	
  	// 결제
  	private void pay() {
  		// 접속중 표시.
  		progressDialog = DialogFactory.getProgressDialog(this, R.string.contacting);
  		progressDialog.setCancelable(false);
  		progressDialog.show();
  		
  		TelephonyManager mng = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
  		String num = mng.getLine1Number();
  		
  		String url = getString(R.string.url_pay);
  		// For id "17" and price 300 this posts "user_id=<line number>&id=17&price=300".
  		String data = "user_id=" + num + "&id=" + id + "&price=" + String.valueOf(price);
  		
  		HttpConnection conn = new HttpConnection(payHandler);
  		conn.post(url, data);
  	}
  	
  	/********************
     * media scanning
     ********************/
    class MusicScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mediaScanConn;
        private Context _ctx;
        private String filePath;
        private ResponseModel rmodel;
        
        public MusicScannerClient(Context context, ResponseModel rm) {
        	_ctx = context; 
        	mediaScanConn = new MediaScannerConnection(_ctx, this);
        	
        	rmodel = rm;
        	Log.d("DEBUG", rmodel.get_down_type());
        	if (rmodel.get_down_type().equals("noti")) {
        		// The folder follows down_type in the same way as the toast: "noti" goes to
        		// Notifications, anything else to Ringtones.
        		filePath = "/sdcard/Alrimee/Notifications/" + rm.get_pfile_download();
        	} else {
        		filePath = "/sdcard/Alrimee/Ringtones/" + rm.get_pfile_download();
        	}
        	// connect() may call onMediaScannerConnected() at once, so the path is set first.
        	mediaScanConn.connect();
        }
        
        @Override
        public void onMediaScannerConnected() {
            mediaScanConn.scanFile(filePath, "mp3");
        }
        
        @Override
        public void onScanCompleted(String path, Uri uri) {
        	if (rmodel.get_down_type().equals("noti")) {
        		// The content URI that the scanner returns, not the file path, becomes the system
        		// default.
        		RingtoneManager.setActualDefaultRingtoneUri(_ctx, RingtoneManager.TYPE_NOTIFICATION, uri);
        	} else {
        		RingtoneManager.setActualDefaultRingtoneUri(_ctx, RingtoneManager.TYPE_RINGTONE, uri);
        	}
        	
        	Message msg = new Message();
        	msg.what = PlayerState.SONG_SETTING_END;
        	msg.obj = rmodel;
        	// The confirmation goes through handler, so the toast is shown by the activity's
        	// handleMessage.
        	handler.sendMessage(msg);
        	
        	// Disconnecting after the single file releases the scanner connection that connect()
        	// opened.
        	mediaScanConn.disconnect();
        }
    }
    
    @Override
    public void onBackPressed() {
    		finish();
    }
    
    /**
     * Both volume keys adjust the music stream and show the system volume UI, whatever stream
     * would otherwise be active. Returning true consumes the key, and all other keys fall through
     * to the default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean isConsumed = false;
		
		switch (keyCode) {        
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            audioManager.adjustStreamVolume(
            		AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI);
            isConsumed = true;
            break;

        case KeyEvent.KEYCODE_VOLUME_UP:
            audioManager.adjustStreamVolume(
            		AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI);
            isConsumed = true;
            break;

        
        default:
        	isConsumed = super.onKeyDown(keyCode, event);
        	break;
        }

	    return isConsumed;
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Pausing always interrupts any running task, but only a preview dismisses its dialog; a
	    // save's dialog is left as it is.
	    stopPlaySound();
	    
	    if (isHear) {
	    	if (progressDialog != null) progressDialog.dismiss();
	    }
	}
}
