/*
 * A menu screen with three tappable rows: one opens InventoryListActivity, and two show or hide
 * text panels that onCreate fills from XML resources through Utils.getTerms. onCreate also shows
 * the app version and attaches one shared click listener to all three rows. While this screen has
 * focus, the volume keys change the music stream volume. finish_dial builds a confirm dialog whose
 * OK button closes the activity.
 */
package kr.co.torneno.app.EmergencySound;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.velrotor.app.alrimee.dialog.DialogFactory;
import kr.co.velrotor.app.alrimee.util.Utils;

public class MyPageActivity extends Activity {
	private LinearLayout lay_notice_content;
	private LinearLayout lay_help_content;

	private Dialog progressDialog;
	/**
	 * Set in onCreate; onKeyDown dereferences it, so key handling depends on onCreate having run.
	 */
	private AudioManager audioManager = null;

	/**
	 * One listener for all three rows, chosen by view id; any other id does nothing. GONE is used
	 * so a closed panel takes no space in the layout.
	 */
	private View.OnClickListener layClickListner = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lay_mybag:
				Intent i = new Intent(getApplicationContext(), InventoryListActivity.class);
				startActivity(i);
				break;
			case R.id.lay_notice:
				if (lay_notice_content.getVisibility() == View.VISIBLE) {
					lay_notice_content.setVisibility(View.GONE);
				} else {
					lay_notice_content.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.lay_help:
				if (lay_help_content.getVisibility() == View.VISIBLE) {
					lay_help_content.setVisibility(View.GONE);
				} else {
					lay_help_content.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypage);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		LinearLayout lay_mybag = (LinearLayout) findViewById(R.id.lay_mybag);
		LinearLayout lay_notice = (LinearLayout) findViewById(R.id.lay_notice);
		lay_notice_content = (LinearLayout) findViewById(R.id.lay_notice_content);
		TextView tv_notice_content = (TextView) findViewById(R.id.tv_notice_content);

		LinearLayout lay_help = (LinearLayout) findViewById(R.id.lay_help);
		lay_help_content = (LinearLayout) findViewById(R.id.lay_help_content);
		TextView tv_help_content = (TextView) findViewById(R.id.tv_help_content);

		TextView tv_ver = (TextView) findViewById(R.id.tv_ver);

		tv_notice_content.setText(Utils.getTerms(MyPageActivity.this, R.xml.guide));
		tv_help_content.setText(Utils.getTerms(MyPageActivity.this, R.xml.notice));

		// The version string gets a trailing "v": a version of 1.2 is shown as "1.2v".
		tv_ver.setText(Utils.getSoftwareVersion(getApplicationContext()) + "v");

		lay_mybag.setOnClickListener(layClickListner);
		lay_notice.setOnClickListener(layClickListner);
		lay_help.setOnClickListener(layClickListner);
	}

	/**
	 * The cancel and OK buttons are fetched from DialogFactory after getIsPayDialog returns.
	 * Cancel only closes the dialog; OK closes it and then finishes the activity.
	 */
	private void finish_dial() {
		progressDialog = DialogFactory.getIsPayDialog(this,
				getString(R.string.app_name), "종료하시겠습니까?");
		DialogFactory.getCancelBtn().setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						progressDialog.dismiss();
					}
				});

		DialogFactory.getOkBtn().setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						progressDialog.dismiss();
						finish();
					}
				});

		progressDialog.show();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys are consumed (true) after changing STREAM_MUSIC with the system volume
		// UI shown, so they set media volume whatever stream would otherwise be active. Every
		// other key goes to the default handling.
		boolean status = true;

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
			status = super.onKeyDown(keyCode, event);
			break;
		}

		return status;
	}
}
