/*
 * An Activity that shows sound lists on one shared ListView: three server-backed lists (the
 * category list, search results and the friends list) and an on-device inventory of downloaded mp3
 * files. onCreate wires the tab and inventory buttons. Each setContent variant removes the old
 * footer and swaps in a new adapter, while setContents rebuilds the inventory from one of two
 * folders. A download creates a DownloadMediaPlayer that reports to handler, which starts a
 * MusicScannerClient; the client sets the scanned file as the default sound and posts back for a
 * toast. The progressDialog field is shared and overwritten by every flow that shows a dialog, so
 * each flow dismisses whichever dialog it last stored there.
 */
package kr.co.torneno.app.EmergencySound;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cauly.android.ad.AdInfo;
import com.zetacube.libzc.AdView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.velrotor.app.alrimee.adapter.FriendsListAdapter;
import kr.co.velrotor.app.alrimee.adapter.InvenListAdapter;
import kr.co.velrotor.app.alrimee.adapter.ListAdapter;
import kr.co.velrotor.app.alrimee.bean.ResponseModel;
import kr.co.velrotor.app.alrimee.dialog.DialogFactory;
import kr.co.velrotor.app.alrimee.handler.JSONHandler;
import kr.co.velrotor.app.alrimee.http.HttpConnection;
import kr.co.velrotor.app.alrimee.media.DownloadMediaPlayer;
import kr.co.velrotor.app.alrimee.media.PlayerState;
import kr.co.velrotor.app.alrimee.util.Utils;

public class ListActivity extends Activity {
	Intent intent;
	private AudioManager audioManager = null;

	private View footerView;
	private TextView main_bar;
	private ListView lv;
	private ListAdapter adapter;
	private FriendsListAdapter adapter2;

	private LinearLayout moreview;
	private Button btn_top_menu_1;
	private Button btn_top_menu_2;
	private Button btn_top_menu_3;
	private Button btn_top_menu_4;

	private LinearLayout search_box;
	private LinearLayout inven_box;
	private Button btn_apply;
	private Button btn_lv_inven;
	private Button btn_lv_category;
	private Button btn_lv_search;
	private Button btn_lv_katalk;
	private Button btn_lv_friends;
	/**
	 * Built once in onCreate and shared by both inventory buttons; the runnable posted by
	 * runDialog dismisses it after the list is rebuilt.
	 */
	private Dialog p_dialog;
	/**
	 * Kept in a field so onDestroy can mark it done.
	 */
	ProgressThread progressThread;
	private Dialog progressDialog;
	/**
	 * Replaced on every setContents call. The inventory click listeners read this field, not a
	 * copy, so row positions index whatever list was built last.
	 */
	private ArrayList<ListItem> arrayList;
	public int cancel_num;
	Activity act;
	/**
	 * Parsed from the chosen item in startDownloadSaveAudio; it goes into the payment prompt and
	 * the pay request.
	 */
	private int price = 0;
	private TelephonyManager telephonym;
	private Context ctx;
	/**
	 * Item id sent with both the ownership check and the pay request.
	 */
	private String id = "";
	public LinearLayout adlist;
	private AdView adView;
	private AdInfo adinfo;
	private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	private DownloadMediaPlayer audioHearDownload;
	/**
	 * True while a preview stream is running; it tells onPause whether to dismiss progressDialog.
	 * It is cleared when that dialog closes or when streaming fails to start.
	 */
	private boolean isHear = false;
	/**
	 * Item remembered so the payment handlers can start its download after the server replies.
	 */
	private ResponseModel bell;
	/**
	 * 1 while the notification inventory is selected and 2 for ringtones; it keeps its default of
	 * 0 until an inventory button is pressed.
	 */
	private int inventoryType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		ctx = this;
		act = this;
		

		adlist = (LinearLayout) findViewById(R.id.list_file);
		moreview = (LinearLayout) findViewById(R.id.more_view);
		search_box = (LinearLayout) findViewById(R.id.box_search);
		inven_box = (LinearLayout) findViewById(R.id.inven_box);
		telephonym = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// 최상단 메뉴 버튼 로드
		btn_top_menu_1 = (Button) findViewById(R.id.btn_top_menu_1);
		btn_top_menu_2 = (Button) findViewById(R.id.btn_top_menu_2);
		btn_top_menu_3 = (Button) findViewById(R.id.btn_top_menu_3);
		btn_top_menu_4 = (Button) findViewById(R.id.btn_top_menu_4);

		btn_top_menu_1.setOnClickListener(topOnClick);
		btn_top_menu_2.setOnClickListener(topOnClick);
		btn_top_menu_3.setOnClickListener(topOnClick);
		btn_top_menu_4.setOnClickListener(topOnClick);

		// 리스트부분 메뉴 버튼 로드
		btn_lv_inven = (Button) findViewById(R.id.lv_inven);

		btn_lv_category = (Button) findViewById(R.id.lv_category);
		btn_lv_search = (Button) findViewById(R.id.lv_search);
		btn_lv_katalk = (Button) findViewById(R.id.lv_katalk);
		btn_lv_friends = (Button) findViewById(R.id.lv_friends);
		main_bar = (TextView) findViewById(R.id.main_bar);
		// Final so both anonymous listeners can swap the backgrounds of the pair.
		final Button btn_invNoti = (Button) findViewById(R.id.btn_noti_list);
		final Button btn_invBell = (Button) findViewById(R.id.btn_bell_list);
		p_dialog = DialogFactory.getProgressDialog(act, R.string.msg_loading);

		btn_invNoti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				btn_invNoti.setBackgroundResource(R.drawable.inven_noti);
				btn_invBell.setBackgroundResource(R.drawable.inven_bell_down);

				// Shown before the delayed rebuild and not cancelable, so the user waits about one
				// second until runDialog's runnable dismisses it.
				p_dialog.setCancelable(false);
				p_dialog.show();
				runDialog(1);
				inventoryType = 1;
			}
		});
		btn_invBell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				btn_invNoti.setBackgroundResource(R.drawable.inven_noti_down);
				btn_invBell.setBackgroundResource(R.drawable.inven_bell);
				p_dialog.setCancelable(false);
				p_dialog.show();
				runDialog(2);
				inventoryType = 2;
			}
		});

		// First screen is the server list with mid "1".
		setContent("1");

		try {
			// The link fields are declared at the end of the class but are assigned at
			// construction, so they already hold values here. If the encoding is rejected, link
			// stays null.
			link = new KakaoLink(this, strURL, strAppId, strAppVer, strMessage, strAppName, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		final EditText et_search = (EditText) findViewById(R.id.et_search);
		Button btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The trimmed text is URL-encoded before it goes into the query, e.g. "a b"
				// becomes "a+b", because setContent(mid, search) appends it as given.
				setContent("1", URLEncoder.encode(et_search.getText().toString().trim()));
				// Cleared only after the query has been built from it.
				et_search.setText("");
			}
		});

		btn_lv_inven.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stored in the shared field because ProgressThread dismisses progressDialog after
				// it starts the inventory screen.
				progressDialog = DialogFactory.getProgressDialog(ListActivity.this, R.string.move_inventory);
				progressDialog.setCancelable(false);
				progressDialog.show();
				progressThread = new ProgressThread();
				progressThread.start();
			}
		});
		
		btn_lv_category.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(ctx, CategoryListActivity.class);
				startActivity(intent);
			}
		});
		
		btn_lv_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(ctx, SearchListActivity.class);
				startActivity(intent);
			}
		});
		
		btn_lv_katalk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The share intent is started only when the link reports it can be handled.
				if (link.isAvailable()) {
					startActivity(link.getIntent()); 
				}
			}
		});

		btn_lv_friends.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			}
		});
	}

	/**
	 * Loads the fixed server list into the shared ListView and leaves it INVISIBLE; this method
	 * never makes it visible again.
	 */
	public void setContent(String mid) {
		// The field must be set first because removeFooterView reads lv, which would still be null
		// on the first call.
		lv = getListView();
		// Must run before footerView is reassigned below, or the footer currently attached could
		// no longer be removed.
		removeFooterView();
		// Rows of this list act through their own buttons, not through the inventory's item clicks.
		lv.setOnItemClickListener(null);
		String url = "http://service.example/app/product_list.php?pagesize=100000&search=&category_code=26";
		Log.d("[DEBUG]", url);
		adapter = new ListAdapter(this, R.layout.list_row, url, false, false, mid);

		footerView = LayoutInflater.from(this).inflate(R.layout.more_row, null);
		Button btn_more = (Button) footerView.findViewById(R.id.btn_more);
		// The click reads the adapter field when it fires, so More always asks the adapter that is
		// current at that moment.
		btn_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				adapter.getDataSource();
			}
		});

		// Added before setAdapter because older ListView versions only accept footers before an
		// adapter is set.
		lv.addFooterView(footerView);

		// INVISIBLE rather than GONE keeps the list's layout space while it waits.
		lv.setVisibility(View.INVISIBLE);
		lv.setAdapter(adapter);

	}

	/**
	 * Loads the friends list. Like setContent, this removes the old footer, but it attaches none.
	 */
	public void setContent2(String mid) {
		lv = getListView();
		removeFooterView();
		lv.setOnItemClickListener(null);
		String url = getResources().getString(R.string.url_product_list3);
		Log.e("[DEBUG]", url);
		adapter2 = new FriendsListAdapter(this, R.layout.friends_list_row, url, false, mid);
		// footerView now points to a view that is never attached. Because the list has no footer,
		// the next removeFooterView sees a count of 0 and does nothing.
		footerView = LayoutInflater.from(this).inflate(R.layout.more_row, null);
		Button button = (Button) footerView.findViewById(R.id.btn_more);
		// Visibility is left as it was, so this list shows only if the ListView was already
		// visible.
		lv.setAdapter(adapter2);

	}

	/**
	 * Search variant: search must arrive already URL-encoded, since it is concatenated into the
	 * query unchanged.
	 */
	public void setContent(String mid, String search) {
		lv = getListView();
		removeFooterView();
		lv.setOnItemClickListener(null);
		// For search "a+b" the URL ends in "?pagesize=100000&category_code=26&search=a+b".
		String url = getString(R.string.url_product_list) + "?pagesize=100000&category_code=26&search=" + search;
		adapter = new ListAdapter(this, R.layout.list_row, url, true, false, "");
		footerView = LayoutInflater.from(this).inflate(R.layout.more_row, null);
		Button btn_more = (Button) footerView.findViewById(R.id.btn_more);
		btn_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				adapter.getDataSource();
			}
		});

		lv.addFooterView(footerView);

		lv.setVisibility(View.INVISIBLE);
		lv.setAdapter(adapter);

	}

	/**
	 * Rebuilds the inventory from the Notifications folder when j is 1 and from the Ringtones
	 * folder when j is 2. Any other value only empties arrayList and leaves the ListView
	 * untouched.
	 */
	public void setContents(int j) {

		int i = 0;
		String song;
		InvenListAdapter adapter;
		File[] folderList;

		arrayList = new ArrayList<ListActivity.ListItem>();

		if (j == 1) {
			folderList = new File("/sdcard/Alrimee/Notifications").listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".mp3");
				}
			});
			// 폴더가 없으면 빈 목록으로 처리
			if (folderList == null) {
				folderList = new File[0];
			}
			for (File dir : folderList) {
				try {
					// Both splits take regular expressions. "12_Bell.mp3" becomes "12_Bell", then
					// the part after the first underscore, "Bell". A name with no such part throws
					// and is skipped by the empty catch.
					song = dir.getName().split(".mp3")[0].split("_")[1];
					// Name is always empty; the full file name is kept for building the delete
					// path.
					ListItem addItem = new ListItem(dir.getName(), song, "");
					arrayList.add(addItem);
				} catch (Exception e) {
				}
			}
			// Parallel arrays in the same order as arrayList, so a row position maps back to its
			// FileName.
			String[] Song = new String[arrayList.size()];
			String[] Name = new String[arrayList.size()];
			for (i = 0; i < arrayList.size(); i++) {
				Song[i] = arrayList.get(i).Song;
				Name[i] = arrayList.get(i).Name;
			}

			// inventoryType is passed as it stands when this runs. The inventory buttons set
			// inventoryType before the delayed rebuild fires, so the adapter sees the new value.
			adapter = new InvenListAdapter(ListActivity.this, Song, Name, inventoryType);
			lv = getListView();
			lv.setAdapter(adapter);
			lv.setVisibility(View.VISIBLE);
			lv.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parentAdapter, View view, final int position, long id) {

					DialogFactory fa = DialogFactory.getInstance();

					// The choice is not returned by the dialog; it is read from DialogFactory when
					// the dialog is dismissed.
					Dialog dlg = fa.getInvenDialog2(ListActivity.this);
					dlg.setOnDismissListener(new OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							// A null object means the dialog closed without a choice, so nothing
							// happens.
							if (DialogFactory.getObject() == null) {
								return;
							}
							// The stored object is a string index. Only "1" acts (delete); "0" and
							// "2" do nothing.
							int selected_po = Integer.valueOf((String) DialogFactory.getObject());
							String filePath = "/sdcard/Alrimee/Notifications/" + arrayList.get(position).FileName;

							switch (selected_po) {
							case 0:
								break;
							case 1:
								// DELETE...
								File f = new File(filePath);
								// The file is deleted only if it exists as a regular file, but
								// Utils.delNotification runs either way, keyed by the song title.
								if (f.isFile()) {
									f.delete();
								}
								;
								Utils.delNotification(ListActivity.this, arrayList.get(position).Song);
								// Rebuilding drops the deleted row and rebinds arrayList, so later
								// positions match again.
								setContents(1); // bell is 2
								break;
							case 2:
								break;
							}
						}
					});
					dlg.show();
				}
			});
		}

		// Ringtone inventory, the same flow over the Ringtones folder; only choice "1" acts.
		if (j == 2) {
			folderList = new File("/sdcard/Alrimee/Ringtones").listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".mp3");
				}
			});
			// 폴더가 없으면 빈 목록으로 처리
			if (folderList == null) {
				folderList = new File[0];
			}
			for (File dir : folderList) {
				try {
					song = dir.getName().split(".mp3")[0].split("_")[1];
					ListItem addItem = new ListItem(dir.getName(), song, "");
					arrayList.add(addItem);
				} catch (Exception e) {
				}
			}
			String[] Song = new String[arrayList.size()];
			String[] Name = new String[arrayList.size()];
			for (i = 0; i < arrayList.size(); i++) {
				Song[i] = arrayList.get(i).Song;
				Name[i] = arrayList.get(i).Name;
			}

			adapter = new InvenListAdapter(ListActivity.this, Song, Name, inventoryType);
			lv = getListView();
			lv.setAdapter(adapter);
			lv.setVisibility(View.VISIBLE);
			lv.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parentAdapter, View view, final int position, long id) {
					DialogFactory fa = DialogFactory.getInstance();
					Dialog dlg = fa.getInvenDialog2(ListActivity.this);
					dlg.setOnDismissListener(new OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							if (DialogFactory.getObject() == null) {
								return;
							}

							int selected_po = Integer.valueOf((String) DialogFactory.getObject());
							String filePath = "/sdcard/Alrimee/Ringtones/" + arrayList.get(position).FileName;
							// Built only for the log lines below.
							String songTitle = "Alrimee" + "(" + arrayList.get(position).Song + ")";

							Log.d("***", "filePath = " + filePath);
							Log.d("***", "songTitle = " + songTitle);

							switch (selected_po) {
							case 0:
								break;
							case 1:
								// DELETE...
								File f = new File(filePath);
								if (f.isFile()) {
									f.delete();
								}
								;
								// Removes the ringtone entry by song title even when the file was
								// already gone.
								Utils.delRingtone(ListActivity.this, arrayList.get(position).Song);
								setContents(2); // bell is 2
								break;
							}

						}
					});
					dlg.show();
				}
			});
		}

	}

	/**
	 * Looks the view up on every call and sets a transparent cache hint, so the background shows
	 * through while the list scrolls.
	 */
	public ListView getListView() {
		ListView lv = (ListView) findViewById(R.id.lv_best);
		lv.setCacheColorHint(Color.parseColor("#00000000"));
		return lv;
	}

	public void removeFooterView() {
		// Only the count is checked, so this relies on footerView still being the view that was
		// attached.
		if (lv.getFooterViewsCount() > 0) {
			lv.removeFooterView(footerView);
		}
	}

	public View getFooterView() {
		return footerView;
	}

	/**
	 * Each tab shows its own button as selected and the other three as "_down". Tab 1 reloads the
	 * server list with mid "4", tab 2 opens the search box and hides the list until a search runs,
	 * tab 3 loads the friends list, and tab 4 opens the inventory box with the ringtone inventory.
	 */
	OnClickListener topOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_top_menu_1:
				btn_top_menu_1.setBackgroundResource(R.drawable.top_menu_1);
				btn_top_menu_2.setBackgroundResource(R.drawable.top_menu_2_down);
				btn_top_menu_3.setBackgroundResource(R.drawable.top_menu_3_down);
				btn_top_menu_4.setBackgroundResource(R.drawable.top_menu_4_down);
				moreview.setVisibility(View.GONE);

				main_bar.setText("알림음");
				// isShown is true only if the view and all its ancestors are visible; setting GONE
				// when it is false would be harmless anyway.
				if (search_box.isShown() == true) {
					search_box.setVisibility(View.GONE);
				}
				if (inven_box.isShown() == true) {
					inven_box.setVisibility(View.GONE);
				}
				moreview.setVisibility(View.GONE);
				setContent("4");
				break;

			case R.id.btn_top_menu_2:
				btn_top_menu_1.setBackgroundResource(R.drawable.top_menu_1_down);
				btn_top_menu_2.setBackgroundResource(R.drawable.top_menu_2);
				btn_top_menu_3.setBackgroundResource(R.drawable.top_menu_3_down);
				btn_top_menu_4.setBackgroundResource(R.drawable.top_menu_4_down);

				moreview.setVisibility(View.GONE);
				if (inven_box.isShown() == true) {
					inven_box.setVisibility(View.GONE);
				}
				search_box.setVisibility(View.VISIBLE);
				// Hidden so stale rows aren't shown before the search button loads new ones.
				getListView().setVisibility(View.INVISIBLE);

				break;

			case R.id.btn_top_menu_3:
				btn_top_menu_1.setBackgroundResource(R.drawable.top_menu_1_down);
				btn_top_menu_2.setBackgroundResource(R.drawable.top_menu_2_down);
				btn_top_menu_3.setBackgroundResource(R.drawable.top_menu_3);
				btn_top_menu_4.setBackgroundResource(R.drawable.top_menu_4_down);
				moreview.setVisibility(View.GONE);
				if (search_box.isShown() == true) {
					search_box.setVisibility(View.GONE);
				}
				if (inven_box.isShown() == true) {
					inven_box.setVisibility(View.GONE);
				}
				main_bar.setText("벨소리");
				setContent2("1");

				break;

			case R.id.btn_top_menu_4:
				btn_top_menu_1.setBackgroundResource(R.drawable.top_menu_1_down);
				btn_top_menu_2.setBackgroundResource(R.drawable.top_menu_2_down);
				btn_top_menu_3.setBackgroundResource(R.drawable.top_menu_3_down);
				btn_top_menu_4.setBackgroundResource(R.drawable.top_menu_4);

				inven_box.setVisibility(View.VISIBLE);
				if (search_box.isShown() == true) {
					search_box.setVisibility(View.GONE);
				}

				main_bar.setText("더보기");
				// Hidden first, but setContents(2) below makes it visible again right away.
				// inventoryType is not changed here, so the adapter gets its last value, or 0
				// before any inventory button is pressed.
				getListView().setVisibility(View.INVISIBLE);

				setContents(2);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Marking the thread done does not interrupt its sleep.
		if (progressThread != null) {
			progressThread.setState(ProgressThread.STATE_DONE);
		}
		super.onDestroy();
	}

	/**
	 * Sleeps one second, starts the inventory screen, marks itself done and dismisses
	 * progressDialog, so the loop body runs once. The state is checked before the sleep, so
	 * setting it to done during the sleep still lets that one pass finish.
	 */
	private class ProgressThread extends Thread {
		int mState;
		static final int STATE_DONE = 0;

		static final int STATE_RUNNING = 1;

		@Override
		public void run() {
			// Stored in the outer intent field, not a local.
			intent = new Intent(ListActivity.this, InventoryListActivity.class);
			mState = STATE_RUNNING;

			while (mState == STATE_RUNNING) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				startActivity(intent);
				setState(STATE_DONE);

				progressDialog.dismiss();

			}

		}

		public void setState(int state) {
			mState = state;

		}

	}

	/**
	 * Stops any current player first, so only one preview streams at a time. The player reports
	 * through handler, and its progress dialog is built around it so the dialog's controls can
	 * reach it.
	 */
	public void startDownloadHearAudio(ResponseModel bell) {
		try {

			stopPlaySound();
			isHear = true;
			audioHearDownload = new DownloadMediaPlayer(ListActivity.this, handler, bell);
			progressDialog = DialogFactory.getInstance().getProgressDialog(ListActivity.this,
					audioHearDownload, R.string.contacting);

			audioHearDownload.setProgressDialog(progressDialog);
			audioHearDownload.setMessageTextView(DialogFactory.getMessageTextView());
			audioHearDownload.setCancelBtn(DialogFactory.getCancelBtn());
			progressDialog.show();

			audioHearDownload.startStreaming(1717, 214);

			if (audioHearDownload.getMediaPlayer() != null) {
				// Returning false marks the error as unhandled, so MediaPlayer goes on to call its
				// completion listener.
				audioHearDownload.getMediaPlayer().setOnErrorListener(new OnErrorListener() {
					public boolean onError(MediaPlayer mp, int what, int extra) {
						return false;
					}
				});
			}
			if (progressDialog != null) {
				// Set after show, so isHear is cleared however the dialog closes: by the player,
				// by onPause or by the user.
				progressDialog.setOnDismissListener(new OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						isHear = false;
					}
				});
			}

		} catch (IOException e) {
			Log.e(getClass().getName(), "Error starting to stream audio.", e);
			// The flag is reset here because the dismiss listener was never attached when the
			// exception came before it.
			isHear = false;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Records the item's price, id and the item itself, then starts the download at once.
	 * Integer.valueOf runs first, so a non-numeric price throws before id and bell are replaced.
	 */
	public void startDownloadSaveAudio(ResponseModel rm) {

		this.price = 0;
		price = Integer.valueOf(rm.get_price());
		id = "";
		id = rm.get_id();
		bell = null;
		bell = rm;

		startDownloadSaveAudioOk(bell);
	}

	/**
	 * Downloads and saves the bell. When the player finishes, it reports back through handler;
	 * SONG_DOWNLOAD_END starts the media scan.
	 */
	public void startDownloadSaveAudioOk(ResponseModel bell2) {
		// Unlike the preview, this does not set isHear, so onPause stops the player but leaves
		// this dialog open.
		try {
			this.stopPlaySound();
			audioHearDownload = new DownloadMediaPlayer(ListActivity.this, handler, bell2);
			progressDialog = DialogFactory.getInstance().getProgressDialog(ListActivity.this,
					audioHearDownload, R.string.contacting);

			audioHearDownload.setProgressDialog(progressDialog);
			audioHearDownload.setMessageTextView(DialogFactory.getMessageTextView());
			// Only the save flow passes the dialog's progress view, which the player can use to
			// show download progress.
			audioHearDownload.setDialog_progress(DialogFactory.getDialog_progress());
			audioHearDownload.setCancelBtn(DialogFactory.getCancelBtn());

			progressDialog.show();

			audioHearDownload.startDownloading(1717, 214);

			if (audioHearDownload.getMediaPlayer() != null) {
				audioHearDownload.getMediaPlayer().setOnErrorListener(new OnErrorListener() {
					public boolean onError(MediaPlayer mp, int what, int extra) {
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

	// 음원 재생 중지...
	private void stopPlaySound() {
		// Null before the first preview or download, so nothing is interrupted then.
		if (audioHearDownload != null) {
			audioHearDownload.interrupt();
		}
	}

	// 현재 벨을 가지고 있는지 물어보기
	private void isPay(String id) {
		// The ownership query replies to isPayhandler, which either asks for payment or starts the
		// download of bell.
		this.progressDialog = DialogFactory.getProgressDialog(this, R.string.contacting);
		progressDialog.setCancelable(false);
		progressDialog.show();

		TelephonyManager mng = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String num = mng.getLine1Number();

		String url = getString(R.string.url_isPay);
		// For id "7" the body is "user_id=<line number>&id=7".
		String data = "user_id=" + num + "&id=" + id;
		HttpConnection conn = new HttpConnection(isPayhandler);
		conn.post(url, data);
	}

	/**
	 * A message with what 2 carries the response body as a String; what 1 means the request
	 * failed. Other values are ignored.
	 */
	public Handler isPayhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				String responseBody = (String) msg.obj;

				JSONHandler jHandler = new JSONHandler(responseBody, 2);
				ArrayList<ResponseModel> responseModelList = jHandler.getResponseModelList();
				// An empty or unparsed reply is only logged; progressDialog has already been
				// dismissed, so the user sees nothing further.
				if (responseModelList == null || responseModelList.size() == 0) {
					Log.d("***", "접속오류");
					return;
				}
				ResponseModel rm = (ResponseModel) responseModelList.get(0);

				if (rm.get_pay_yn().equals("N")) {
					// 돈을 결제해야 함
					String msg1 = String.format(getString(R.string.point_pay_msg1), price);
					// The buttons fetched from DialogFactory belong to the dialog just created, so
					// the listeners must be attached after this call.
					progressDialog = DialogFactory.getIsPayDialog(ListActivity.this, msg1,
							getString(R.string.point_pay_msg2));
					DialogFactory.getOkBtn().setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							progressDialog.dismiss();
							pay();
						}
					});
					DialogFactory.getCancelBtn().setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							progressDialog.dismiss();
						}
					});
					progressDialog.show();
				} else {

					// Any pay_yn other than "N" counts as already owned and downloads at once.
					startDownloadSaveAudioOk(bell);
				}

				break;
			case 1:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Log.d("***", "접속오류");
				break;

			}
		}
	};

	/**
	 * Sends the charge request for the stored id and price; the reply goes to payHandler.
	 */
	private void pay() {
		this.progressDialog = DialogFactory.getProgressDialog(this, R.string.contacting);
		progressDialog.setCancelable(false);
		progressDialog.show();

		TelephonyManager mng = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String num = mng.getLine1Number();

		String url = getString(R.string.url_pay);

		// For id "7" and price 300 the body is "user_id=<line number>&id=7&price=300".
		String data = "user_id=" + num + "&id=" + id + "&price=" + String.valueOf(price);

		HttpConnection conn = new HttpConnection(payHandler);
		conn.post(url, data);
	}

	/**
	 * Result "Y" downloads the stored bell; "N" offers to open PointActivity; any other result
	 * does nothing.
	 */
	public Handler payHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				String responseBody = (String) msg.obj;

				JSONHandler jHandler = new JSONHandler(responseBody, 3);
				ArrayList<ResponseModel> responseModelList = jHandler.getResponseModelList();
				if (responseModelList == null || responseModelList.size() == 0) {
					Log.d("***", "접속오류");
					return;
				}

				ResponseModel rm = (ResponseModel) responseModelList.get(0);

				if (rm.get_result().equals("Y")) {
					// 페이 성공했다.

					startDownloadSaveAudioOk(bell);

				} else if (rm.get_result().equals("N")) {

					progressDialog = DialogFactory.getIsPayDialog(ListActivity.this,
							getString(R.string.point_need_msg1), getString(R.string.point_need_msg2));

					DialogFactory.getOkBtn().setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							progressDialog.dismiss();
							Intent i = new Intent(ListActivity.this, PointActivity.class);
							startActivity(i);
						}
					});

					DialogFactory.getCancelBtn().setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							progressDialog.dismiss();

						}
					});
					progressDialog.show();

				}
				break;
			case 1:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Log.d("***", "접속오류");
				break;

			}
		}
	};

	/**
	 * SONG_DOWNLOAD_END carries the saved item and starts a media scan for it. SONG_SETTING_END
	 * comes back from the scanner once the sound has been set as default, and shows a toast.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PlayerState.SONG_DOWNLOAD_END:
				ResponseModel b = (ResponseModel) msg.obj;
				// The client isn't stored; its constructor already connects, and the scan then
				// runs through its callbacks.
				MusicScannerClient msc = new MusicScannerClient(ctx, b);
				break;
			case PlayerState.SONG_SETTING_END:
				ResponseModel c = (ResponseModel) msg.obj;
				if (c.get_down_type().equals("noti")) {
					Toast.makeText(ctx, R.string.already_set_noti, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ctx, R.string.already_set_bell, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Scans one downloaded file so the platform media store has a URI for it, then sets that URI
	 * as the default notification or ringtone.
	 */
	class MusicScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

		private MediaScannerConnection mediaScanConn;
		private String filePath;
		private Context _ctx;
		private ResponseModel rmodel;

		public MusicScannerClient(Context context, ResponseModel rm) {
			_ctx = context;
			mediaScanConn = new MediaScannerConnection(_ctx, this);
			rmodel = rm;
			Log.d("DEBUG", rmodel.get_down_type());

			// down_type "noti" selects the Notifications folder; any other value selects
			// Ringtones.
			if (rmodel.get_down_type().equals("noti")) {
				this.filePath = "/sdcard/Alrimee/Notifications/" + rm.get_pfile_download();
			} else {
				this.filePath = "/sdcard/Alrimee/Ringtones/" + rm.get_pfile_download();
			}
			// connect() may call onMediaScannerConnected() at once, so the path is set first.
			mediaScanConn.connect();

		}

		@Override
		public void onMediaScannerConnected() {
			// The scan is requested only once the connection is up, because scanFile needs a live
			// connection.
			mediaScanConn.scanFile(filePath, "mp3");

		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			if (rmodel.get_down_type().equals("noti")) {
				RingtoneManager.setActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_NOTIFICATION, uri);
			} else {
				RingtoneManager.setActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE, uri);
			}
			Message msg = new Message();
			msg.what = PlayerState.SONG_SETTING_END;
			msg.obj = rmodel;
			handler.sendMessage(msg);
			// Disconnects only after the result has been posted, which ends this client's work.
			mediaScanConn.disconnect();
		}
	}

	/**
	 * Back asks for confirmation instead of closing at once.
	 */
	public void onBackPressed() {
		finish_dial();
	}

	protected void onPause() {
		super.onPause();
		// Any running preview or download is stopped, but the dialog is dismissed only for a
		// preview.
		stopPlaySound();

		if (isHear == true) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	private void finish_dial() {
		// Reuses the two-button payment dialog as a quit prompt; its buttons are wired after
		// creation for the same reason as in the payment handlers.
		progressDialog = DialogFactory.getIsPayDialog(ListActivity.this, getString(R.string.app_name), "Are You Quit?");

		DialogFactory.getCancelBtn().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				progressDialog.dismiss();
			}
		});
		DialogFactory.getOkBtn().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				progressDialog.dismiss();
				finish();
			}
		});
		progressDialog.show();
	}

	/**
	 * Volume keys always adjust the music stream, even when nothing is playing. Returning true
	 * consumes the key so the default stream isn't changed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}

	}

	public void setCancelNum() {
		this.cancel_num = 1;

	}

	/**
	 * The new Handler is bound to the calling thread's looper, the main thread for the button
	 * clicks, so the rebuild runs on the UI thread about 1000 ms later and then closes p_dialog.
	 */
	public void runDialog(final int h) {
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				setContents(h);
				p_dialog.dismiss();
			}
		};
		handler.postDelayed(r, 1000);
	}

	/**
	 * One inventory row: FileName is the full file name used for the delete path, and Song is the
	 * parsed title shown in the list and passed to Utils.
	 */
	class ListItem {
		String FileName;
		String Song;
		String Name;

		ListItem(String fileName, String song, String name) {
			FileName = fileName;
			Song = song;
			Name = name;
		}
	}

	/**
	 * These values feed the share link built in onCreate; instance field initializers run at
	 * construction, before onCreate.
	 */
	String strMessage = "깔때기 많이 애용해 주세요~~~";
	String strURL = "http://www.tstore.co.kr/userpoc/main/main.omp";
	String strAppId = "kr.co.velrotor.app.kaltaeki";
	String strAppVer = "1.0";
	String strAppName = "카톡알림음깔때기";
	KakaoLink link;
}
