/*
 * Runs a tabbed category screen: onCreate loads a banner ad, wires four top buttons to one shared
 * click listener, shows last week's date range and fills the list with category "1". Each of the
 * first three buttons rebuilds the list adapter through setContent with its own category id, while
 * the fourth hides the list and web view and shows an image view instead. Views are looked up
 * again by id on every getter call rather than cached. Volume keys are captured to drive the music
 * stream, and the back key closes the screen at once.
 */
package kr.co.torneno.app.EmergencySound;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zetacube.libzc.AdView;

import java.util.Calendar;

import kr.co.velrotor.app.alrimee.adapter.CategoryListAdapter;
import kr.co.velrotor.app.alrimee.dialog.DialogFactory;

public class CategoryListActivity extends Activity {

	private ListView lv;
	private AdView adView;
	private TelephonyManager telephonym;
	private Button btn_top_menu_1, btn_top_menu_2, btn_top_menu_3,
			btn_top_menu_4;
	private CategoryListAdapter adapter;
	private TextView date;
	private View footerView;
	/**
	 * Reset to 1 in onCreate, on every top-button click and by setCancelNum.
	 */
	public int cancel_num;
	Activity act;
	public LinearLayout adlist;
	private Context ctx;
	/**
	 * Set in onCreate and used by onKeyDown, so key events before onCreate would find it null.
	 */
	private AudioManager audioManager = null;
	private boolean isHear = false;
	final String appid = "YOUR_AD_APP_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_list);

		adView = (AdView) findViewById(R.id.adView);
		// The ad callbacks below only log results, so a failed ad leaves the rest of the screen
		// unaffected.
		adView.loadAd(appid, null, true);
		adView.setOnAdViewListener(new AdView.OnAdViewListener() {
			
			@Override
			public void receiveAdError(int errCode, String errImgUrl, String errUrl) {
				Log.i("test", "receiveAdError : errcode" + errCode);
				
			}
			
			@Override
			public void receiveAd(String landingUrl) {
				Log.i("test", "receiveAd : " + landingUrl);
				
			}
		});

		act = this;
		telephonym = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		btn_top_menu_1 = (Button) findViewById(R.id.btn_top_menu_1);
		btn_top_menu_2 = (Button) findViewById(R.id.btn_top_menu_2);
		btn_top_menu_3 = (Button) findViewById(R.id.btn_top_menu_3);
		btn_top_menu_4 = (Button) findViewById(R.id.btn_top_menu_4);
		btn_top_menu_1.setOnClickListener(topOnClick);
		btn_top_menu_2.setOnClickListener(topOnClick);
		btn_top_menu_3.setOnClickListener(topOnClick);
		btn_top_menu_4.setOnClickListener(topOnClick);

		date = (TextView) findViewById(R.id.tv_date);

		// Shows the previous Sunday-to-Saturday week as computed by dateOfWeek.
		date.setText(dateOfWeek()); // 날짜 표시
		cancel_num = 1;
		setContent("1");
	}

	/**
	 * Builds a new CategoryListAdapter for the given category id on each call and sets it on the
	 * list, replacing whatever the list showed before; the adapter gets the product-list URL from
	 * resources.
	 */
	public void setContent(String mid) {
		lv = getListView();

		String url = getResources().getString(R.string.url_product_list2);
		Log.e("[DEBUG]", url);

		adapter = new CategoryListAdapter(this, R.layout.category_list_row, url,
				false, mid);
		// A fresh footer view is inflated on each call; removeFooterView later compares against
		// this latest instance.
		footerView = LayoutInflater.from(this).inflate(R.layout.more_row, null);
		Button button = (Button) footerView.findViewById(R.id.btn_more);
		lv.setAdapter(adapter);
	}

	/**
	 * The pressed button gets its plain drawable and the other three get their "_down" drawable,
	 * so exactly one button looks selected.
	 */
	View.OnClickListener topOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			cancel_num = 1;
			switch (v.getId()) {
			/*****************************************************************************************
			 * 메인버튼처리 부분
			 *****************************************************************************************/

			case R.id.btn_top_menu_1:
				btn_top_menu_1.setBackgroundResource(R.drawable.top_menu_1);
				btn_top_menu_2
						.setBackgroundResource(R.drawable.top_menu_2_down);
				btn_top_menu_3
						.setBackgroundResource(R.drawable.top_menu_3_down);
				btn_top_menu_4
						.setBackgroundResource(R.drawable.top_menu_4_down);
				// Buttons 1 to 3 bring the list back only if the image view from button 4 is
				// currently shown, then reload the list with their category id.
				if (getImageView().isShown()) {
					getImageView().setVisibility(View.GONE);
					getListView().setVisibility(View.VISIBLE);
				}
				setContent("1");
				break;

			case R.id.btn_top_menu_2:
				btn_top_menu_1
						.setBackgroundResource(R.drawable.top_menu_1_down);
				btn_top_menu_2.setBackgroundResource(R.drawable.top_menu_2);
				btn_top_menu_3
						.setBackgroundResource(R.drawable.top_menu_3_down);
				btn_top_menu_4
						.setBackgroundResource(R.drawable.top_menu_4_down);
				if (getImageView().isShown()) {
					getImageView().setVisibility(View.GONE);
					getListView().setVisibility(View.VISIBLE);
				}
				setContent("2");
				break;

			case R.id.btn_top_menu_3:
				btn_top_menu_1
						.setBackgroundResource(R.drawable.top_menu_1_down);
				btn_top_menu_2
						.setBackgroundResource(R.drawable.top_menu_2_down);
				btn_top_menu_3.setBackgroundResource(R.drawable.top_menu_3);
				btn_top_menu_4
						.setBackgroundResource(R.drawable.top_menu_4_down);
				if (getImageView().isShown()) {
					getImageView().setVisibility(View.GONE);
					getListView().setVisibility(View.VISIBLE);
				}
				setContent("3");
				break;

			case R.id.btn_top_menu_4:
				btn_top_menu_1
						.setBackgroundResource(R.drawable.top_menu_1_down);
				btn_top_menu_2
						.setBackgroundResource(R.drawable.top_menu_2_down);
				btn_top_menu_3
						.setBackgroundResource(R.drawable.top_menu_3_down);
				btn_top_menu_4.setBackgroundResource(R.drawable.top_menu_4);
				// Button 4 does not reload anything; it just swaps the visible view to the image
				// view.
				getWebView().setVisibility(View.GONE);
				getListView().setVisibility(View.GONE);
				getImageView().setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	private Dialog progressDialog;

	/**
	 * Each getter calls findViewById again, so it returns whatever view currently carries that id
	 * in the layout.
	 */
	public ListView getListView(){
		ListView lv= (ListView) findViewById(R.id.lv_best);
		return lv;
	}
	
	
	public WebView getWebView(){
		WebView wv = (WebView) findViewById(R.id.webview);
		return wv;
	}
	
	public ImageView getImageView(){
		ImageView iv = (ImageView) findViewById(R.id.liveview);
		return iv;
	}
	
	

	/**
	 * Removes the footer only when the list reports at least one footer, using the footerView from
	 * the last setContent call.
	 */
	public void removeFooterView() {
		if (lv.getFooterViewsCount() > 0)
			lv.removeFooterView(footerView);
	}

	public View getFooterView() {
		return footerView;
	}

	ProgressThread progressThread;

	@Override
	protected void onDestroy() {
		// Setting STATE_DONE makes the thread's loop stop after its current pass.
		if (progressThread != null)
			progressThread.setState(ProgressThread.STATE_DONE);

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Logs whether the list and web view are enabled, then closes the activity without the
		// confirmation dialog.
		Log.e("lv", ""+getListView().isEnabled());
		Log.e("wv", ""+getWebView().isEnabled());
		finish();
		
	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	/**
	 * Builds a confirmation dialog from DialogFactory and attaches listeners to the cancel and OK
	 * buttons the factory returns; cancel only dismisses, OK dismisses and finishes the activity.
	 */
	private void finish_dial() {

		progressDialog = DialogFactory.getIsPayDialog(this,
				getString(R.string.app_name), "종료하시겠습니까?");
		DialogFactory.getCancelBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.dismiss();
			}
		});
		DialogFactory.getOkBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.dismiss();

				finish();
			}
		});
		progressDialog.show();

	}

	/**
	 * Waits one second, starts the activity in the intent field, marks itself done and dismisses
	 * the progress dialog, so the loop body runs once unless the state is set back to running
	 * meanwhile.
	 */
	private class ProgressThread extends Thread {

		// Class constants defining state of the thread
		final static int STATE_DONE = 0;
		final static int STATE_RUNNING = 1;

		int mState;

		@Override
		public void run() {

			mState = STATE_RUNNING;
			while (mState == STATE_RUNNING) {

				try {
					// An interrupt is only logged; the thread still goes on to start the intent.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				startActivity(intent);

				// ProgressThread 상태값을 바꿈
				setState(ProgressThread.STATE_DONE);

				progressDialog.dismiss();
			}
		}

		public void setState(int state) {

			mState = state;

		}
	}

	Intent intent;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// Volume keys adjust the music stream with the system volume UI and return true to consume
		// the event; all other keys go to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP: // 볼륨업 버튼
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN: // 볼륨다운 버튼
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;

		}

		return result;
	}

	/**
	 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so going back d days always lands on
	 * last Saturday and d+6 days on the Sunday before it; for a Wednesday (d=4) the range is 10
	 * days ago to 4 days ago.
	 */
	public String dateOfWeek() {
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		String startDateOfWeek = getDate(-(dayOfWeek + 6));
		String endDateOfWeek = getDate(-(dayOfWeek));
		String totalWeek = startDateOfWeek + " ~ " + endDateOfWeek;

		return totalWeek;
	}

	/**
	 * Moves today's date by i days (negative goes back) and formats it as year.month.day, padding
	 * month and day to two digits, so month 3 and day 5 print as "03" and "05".
	 */
	public String getDate(int i) {
		Calendar temp = Calendar.getInstance();

		StringBuffer sbDate = new StringBuffer();

		temp.add(Calendar.DATE, i); // 오늘부터 x일이전 표시

		// 년을 붙인다.
		int nYear = temp.get(Calendar.YEAR);
		sbDate.append(nYear);
		sbDate.append(".");

		// 월을 붙인다.
		int nMonth = temp.get(Calendar.MONTH) + 1;
		if (nMonth < 10) {
			sbDate.append("0");
		}

		sbDate.append(nMonth).append(".");

		// 일을 붙인다.
		int nDay = temp.get(Calendar.DAY_OF_MONTH);
		if (nDay < 10) {
			sbDate.append("0");
		}

		return sbDate.append(nDay).toString();
	}

	public void setCancelNum(){
		cancel_num=1;
	}
	
}
