/*
 * Splash screen that creates the Notifications and Ringtones folders under /sdcard/Alrimee, then
 * posts the phone line number to the server to check the user. A non-empty reply starts
 * TimerThread, which waits two seconds, opens ListActivity and finishes. An error or an empty
 * reply shows a dialog whose only button finishes the activity. copy and delete are recursive file
 * helpers.
 */
package kr.co.torneno.app.EmergencySound;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.velrotor.app.alrimee.bean.ResponseModel;
import kr.co.velrotor.app.alrimee.dialog.DialogFactory;
import kr.co.velrotor.app.alrimee.handler.JSONHandler;
import kr.co.velrotor.app.alrimee.http.HttpConnection;
import kr.co.velrotor.app.alrimee.util.Utils;

public class IntroActivity extends Activity {
	private Dialog p_dialog;
	private TimerThread thread;
	private Context ctx;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		// TimerThread builds its Intent from this, and onDestroy clears it.
		ctx = getApplicationContext();

		File file1 = new File("/sdcard/Alrimee/Notifications");
		// mkdirs returns false when the folders already exist; the result is ignored, so repeated
		// launches do not fail here.
		file1.mkdirs();

		File file2 = new File("/sdcard/Alrimee/Ringtones");
		file2.mkdirs();

		p_dialog = DialogFactory.getProgressDialog(this,
				R.string.contacting);
		p_dialog.setCancelable(false);
		p_dialog.show();
		TelephonyManager mng = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String num = mng.getLine1Number();
		String url = getString(R.string.url_isUser);
		// The user is identified by phone line number, with os_type fixed to A. The number is
		// URL-encoded so a leading "+" is not read as a space, and a missing number is sent empty.
		String data = "user_id=" + URLEncoder.encode(Utils.checkNull(num)) + "&os_type=A";

		HttpConnection conn = new HttpConnection(mhandler);
		conn.post(url, data);

	}

	public Handler mhandler = new Handler() {

		public void handleMessage(Message msg) {
			// A reply that arrives after the user has left the splash is dropped.
			if (isFinishing() || isDestroyed()) {
				return;
			}
			switch (msg.what) {

			// SUCCEED is a server reply; an empty or unparsable list is handled like a connection
			// failure. ERROR is a connection failure.
			case HttpConnection.SUCCEED:

				if (p_dialog.isShowing()) {
					p_dialog.dismiss();
				}

				JSONHandler jHandler = new JSONHandler((String) msg.obj, JSONHandler.ParseMode.ISUSER);
				ArrayList<ResponseModel> responseModelList = jHandler
						.getResponseModelList();

				if (responseModelList == null || responseModelList.size() == 0) {

					p_dialog = DialogFactory
							.getIsPayDialog(
									IntroActivity.this,
									"Unable to connect\n         to server",
									"Please check your settings");

					// The cancel button is hidden, so OK, which finishes the activity, is the only
					// way out. The ERROR case below builds the same dialog.
					DialogFactory.getCancelBtn()
							.setVisibility(View.GONE);

					DialogFactory.getOkBtn().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});

					p_dialog.show();

				} else {

					thread = new TimerThread();
					thread.setDaemon(true);
					thread.start();
				}

				break;

			// 접속불가.
			case HttpConnection.ERROR:

				if (p_dialog.isShowing()) {
					p_dialog.dismiss();
				}

				p_dialog = DialogFactory.getIsPayDialog(
						IntroActivity.this,
						"Unable to connect\n         to server",
						"Please check your settings");

				DialogFactory.getCancelBtn().setVisibility(
						View.GONE);

				DialogFactory.getOkBtn().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
                                finish();
							}
						});

				p_dialog.show();

				break;

			}
		}
	};

	/**
	 * Sleeps 2000 ms, then opens ListActivity with the intro animations and finishes the splash.
	 * An interrupt from onDestroy during the sleep throws InterruptedException, which the empty
	 * catch swallows, so ListActivity is not opened.
	 */
	class TimerThread extends Thread {

		boolean bExit = false;

		public void run() {
			try {

				Thread.sleep(2000);

				Intent i = new Intent(ctx, ListActivity.class);

				startActivity(i);

				overridePendingTransition(R.anim.intro_in, R.anim.intro_out);
				finish();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Recursively copies the contents of sourceF into targetF, which must already exist, and
	 * creates subfolders with mkdir. sourceF must be a readable folder, because listFiles returns
	 * null otherwise. A failure on one file is printed, and copying continues with the next file.
	 */
	public static void copy(File sourceF, File targetF) {

		File[] ff = sourceF.listFiles();

		for (File file : ff) {

			File temp = new File(targetF.getAbsolutePath() + File.separator
					+ file.getName());

			if (file.isDirectory()) {
				temp.mkdir();
				copy(file, temp);

			} else {

				FileInputStream fis = null;
				FileOutputStream fos = null;

				try {

					fis = new FileInputStream(file);
					fos = new FileOutputStream(temp);
					byte[] b = new byte[4096];
					int cnt = 0;

					while ((cnt = fis.read(b)) != -1) {
						// Only the cnt bytes actually read are written, so a short last read is
						// not padded to 4096.
						fos.write(b, 0, cnt);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {

					try {

						if (fis != null)
							fis.close();
						if (fos != null)
							fos.close();

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Deletes depth first, removing children before their folder, because File.delete fails on a
	 * non-empty folder. Returns false if path does not exist; otherwise it returns the result of
	 * deleting it.
	 */
	public boolean delete(String path) {

		File file = new File(path);

		String path_In;

		if (file.isDirectory()) {

			String[] subFile = file.list();

			int i = 0;
			int length = subFile.length;

			while (i < length) {

				path_In = path + "/" + subFile[i];
				delete(path_In);
				i++;
			}
		}

		if (!file.exists()) {
			return false;
		} else {
			return file.delete();
		}
	}

	@Override
	protected void onDestroy() {
		if (thread != null) {
			// Interrupting the sleeping timer stops it from opening ListActivity after this screen
			// is gone.
			if (thread.isAlive())
				thread.interrupt();
			thread = null;
			ctx = null;
		}
		super.onDestroy();
	}

}
