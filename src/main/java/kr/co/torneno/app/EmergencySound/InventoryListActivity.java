/*
 * Lists the .mp3 files in one of two folders under /sdcard/Alrimee, notifications or ringtones,
 * and lets the user delete one through a dialog. onCreate loads an ad banner, prepares a KakaoLink
 * helper and one shared progress dialog, wires the two tab buttons and fills the ringtone list at
 * once. A tab click shows the progress dialog and calls runDialog, which a second later calls
 * contents for that folder and closes the dialog. Each contents call replaces the shared
 * arrayList, builds a new adapter and installs a click listener that reads arrayList again when
 * its dialog closes, then reloads the list through contents.
 */
package kr.co.torneno.app.EmergencySound;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zetacube.libzc.AdView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import kr.co.velrotor.app.alrimee.adapter.InvenListAdapter;
import kr.co.velrotor.app.alrimee.dialog.DialogFactory;
import kr.co.velrotor.app.alrimee.util.Utils;

public class InventoryListActivity extends Activity {

	private AdView adView;
	private Activity act;
	public LinearLayout adlist;
	private Dialog p_dialog;

	Handler mHandler;
	int cnt = 0;

	private ListView lv_inven;
	private ArrayList<ListItem> arrayList;
	/**
	 * Which folder the adapter is told about: 1 for notifications, 2 for ringtones; set to 2 in
	 * onCreate and changed by the tab buttons.
	 */
	private int inventoryType;
	private int num;
	Context context;
	/**
	 * Stays null if the KakaoLink constructor throws UnsupportedEncodingException, since the catch
	 * only prints the trace.
	 */
	KakaoLink link;
	String strMessage = "깔때기 많이 애용해 주세요~~~";
	String strURL = "https://play.google.com/store/apps/details?id=YOUR_APP_ID";
	String strAppId = "YOUR_APP_ID";
	String strAppVer = "2.0";
	String strAppName = "카톡알림음깔때기";
	TextView mTv;

	/**
	 * One row of the list: FileName is the full file name used to build the path to delete, Song
	 * is the part shown in the list, and Name is always the empty string in this code.
	 */
	class ListItem {
		String FileName;
		String Song;
		String Name;

		ListItem(String fileName, String song, String name) {
			this.FileName = fileName;
			this.Song = song;
			this.Name = name;
		}

	}

	final String appid = "YOUR_AD_APP_ID";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventory);

		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(appid, null, true);
		adView.setOnAdViewListener(new AdView.OnAdViewListener() {
			@Override
			public void receiveAdError(int errorCode, String description,
					String failingUrl) {
				Log.i("test", "receiveAdError : errcode" + errorCode);
			}

			@Override
			public void receiveAd(String url) {
				Log.i("test", "receiveAd : " + url);
			}
		});

		act = this;

		context = this;
		inventoryType = 2;

		lv_inven = (ListView) findViewById(R.id.lv_inven);
		// A transparent cache color hint keeps the list background from being painted a solid
		// color while it scrolls.
		lv_inven.setCacheColorHint(Color.parseColor("#00000000"));

		final Button btn_invNoti = (Button) findViewById(R.id.btn_noti_list);
		final Button btn_invBell = (Button) findViewById(R.id.btn_bell_list);
		Button btn_invBack = (Button) findViewById(R.id.btn_back);

		try {
			link = new KakaoLink(InventoryListActivity.this, strURL, strAppId,
					strAppVer, strMessage, strAppName, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// Created once and reused by both tab buttons; runDialog's delayed task is what closes it.
		p_dialog = DialogFactory
				.getProgressDialog(act, R.string.msg_loading);

		btn_invNoti.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {
				btn_invNoti.setBackgroundResource(R.drawable.inven_noti);
				btn_invBell.setBackgroundResource(R.drawable.inven_bell_down);
				// Not cancelable, so the user cannot close it before the delayed reload has
				// rebuilt the list.
				p_dialog.setCancelable(false);
				p_dialog.show();
				runDialog(1);
				// inventoryType is set after runDialog is called, yet the delayed contents call reads
				// it one second later, so the adapter sees the new value.
				inventoryType = 1;
			}

		});

		btn_invBell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_invNoti.setBackgroundResource(R.drawable.inven_noti_down);
				btn_invBell.setBackgroundResource(R.drawable.inven_bell);
				p_dialog.setCancelable(false);
				p_dialog.show();
				runDialog(2);
				inventoryType = 2;
			}
		});

		// The ringtone list is the first one shown, which matches inventoryType = 2 above.
		contents(2);

	}

	/**
	 * Rebuilds the list for one folder: 1 lists /sdcard/Alrimee/Notifications, any other value of
	 * 2 lists /sdcard/Alrimee/Ringtones, and any other value leaves an empty list with the old
	 * adapter still shown. The adapter receives inventoryType as it stands when this runs.
	 */
	public void contents(int j) {
		// A fresh list on every call; the listeners set below look up entries in this field, not
		// in a copy.
		arrayList = new ArrayList<ListItem>();
		if (j == 1) {

			File f = new File("/sdcard/Alrimee/Notifications");
			// listFiles returns null when the folder is missing or cannot be read, which leaves
			// the list empty instead of failing.
			File[] files = f.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".mp3");
				}
			});
			if (files != null) {
				for (File file : files) {
					String tmp_name = file.getName();
					try {
						// file names look like "<prefix>_<song>.mp3"
						tmp_name = file.getName();
						tmp_name = tmp_name.split(".mp3")[0];
						// Example: "a_Rain.mp3" becomes "a_Rain", then "Rain"; "Rain.mp3" has no
						// underscore, so index 1 throws and the catch skips that file.
						tmp_name = tmp_name.split("_")[1];

						ListItem li = new ListItem(file.getName(), tmp_name, "");
						arrayList.add(li);
					} catch (Exception e) {
						continue;
					}
				}
			}

			// Parallel arrays: index i in song and name matches arrayList index i and list
			// position i, which the click handler relies on.
			String[] song = new String[arrayList.size()];
			String[] name = new String[arrayList.size()];

			for (int i = 0; i < arrayList.size(); i++) {
				song[i] = arrayList.get(i).Song;
				name[i] = arrayList.get(i).Name;
			}

			ListAdapter adapter = new InvenListAdapter(
					InventoryListActivity.this, song, name, inventoryType);
			lv_inven.setAdapter(adapter);

			lv_inven.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parentAdapter, View view,
						final int position, long id) {
					DialogFactory.getInstance();
					final Dialog progressDialog = DialogFactory
							.getInvenDialog2(InventoryListActivity.this);
					progressDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									// The dialog's choice is read from DialogFactory as a numeric
									// String; when it is null, closing the dialog does nothing.
									if (DialogFactory.getObject() != null) {
										int selected_po = Integer
												.valueOf((String) DialogFactory
														.getObject());
										// position indexes the arrayList current when the dialog
										// closes; a reload in between could make this point to
										// another file or run past the end.
										String filePath = "/sdcard/Alrimee/Notifications/"
												+ arrayList.get(position).FileName;

										// Only choice 1 acts: it removes the file if it is a
										// regular file, passes the song title to
										// Utils.delNotification, then rebuilds the list.
										switch (selected_po) {
										case 1:
											File f = new File(filePath);
											if (f.isFile())
												f.delete();
											Utils.delNotification(
													InventoryListActivity.this,
													arrayList.get(position).Song);
											// Rebuilding also installs a new item listener bound
											// to the new arrayList.
											contents(1);
											break;
										}
									}

								}
							});
					progressDialog.show();
				}
			});
		}
		if (j == 2) {

			// Same steps as the notification branch, but for the ringtone folder and with
			// Utils.delRingtone.
			File f = new File("/sdcard/Alrimee/Ringtones");
			File[] files = f.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".mp3");
				}
			});
			if (files != null) {
				for (File file : files) {
					String tmp_name = file.getName();
					try {
						tmp_name = file.getName();
						tmp_name = tmp_name.split(".mp3")[0];
						tmp_name = tmp_name.split("_")[1];

						ListItem li = new ListItem(file.getName(), tmp_name, "");
						arrayList.add(li);
					} catch (Exception e) {
						continue;
					}
				}
			}

			String[] song = new String[arrayList.size()];
			String[] name = new String[arrayList.size()];

			for (int i = 0; i < arrayList.size(); i++) {
				song[i] = arrayList.get(i).Song;
				name[i] = arrayList.get(i).Name;
			}

			ListAdapter adapter = new InvenListAdapter(
					InventoryListActivity.this, song, name, inventoryType);
			lv_inven.setAdapter(adapter);

			lv_inven.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parentAdapter, View view,
						final int position, long id) {
					DialogFactory.getInstance();
					final Dialog progressDialog = DialogFactory
							.getInvenDialog2(InventoryListActivity.this);
					progressDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									if (DialogFactory.getObject() != null) {
										int selected_po = Integer
												.valueOf((String) DialogFactory
														.getObject());
										String filePath = "/sdcard/Alrimee/Ringtones/"
												+ arrayList.get(position).FileName;
										// Built only for the log line below; the delete uses Song
										// on its own.
										String songTitle = "Alrimee("+arrayList.get(position).Song+")";
										Log.d("***","filePath = "+filePath);
										Log.d("***","songTitle = "+songTitle);
										switch (selected_po) {
										case 1:
											File f = new File(filePath);
											if (f.isFile())
												f.delete();
											
											Utils.delRingtone(InventoryListActivity.this,
													arrayList.get(position).Song);
											// Reloads the ringtone list so the deleted entry
											// disappears and positions match arrayList again.
											contents(2);
											break;

										}
									}

								}
							});
					progressDialog.show();
				}
			});

		}
	}

	// reloads the list after a short delay and then closes the progress dialog
	public void runDialog(final int h) {
		// The Handler binds to the calling thread's looper; the tab clicks call this on the UI
		// thread, so contents touches the views there.
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				contents(h);
				// Dismissing after contents keeps the progress dialog up until the new adapter is
				// in place.
				p_dialog.dismiss();
			}
		};
		handler.postDelayed(r, 1000);
	}

}
