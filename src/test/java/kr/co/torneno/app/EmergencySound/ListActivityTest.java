/*
 * Tests the main list screen with the test server running. openList waits for the first page,
 * rowText and titles read row text, and assertPressedTab checks the tab backgrounds; other test
 * classes use these static helpers too. The tests cover the first category's ranked rows, the
 * search, inventory and apps tabs, the sound preview played from a cache file, and the share
 * button's messenger link.
 */
package kr.co.torneno.app.EmergencySound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.velrotor.app.alrimee.bean.ResponseModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

	@Rule
	public Host.Phone phone = new Host.Phone(true);

	static ListActivity openList() {
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		// A visible list together with a non-empty adapter means the first page has been bound.
		Host.waitUntil("the list", () -> list.getListView().getVisibility() == View.VISIBLE
				&& list.getListView().getAdapter().getCount() > 0);
		return list;
	}

	static String rowText(ListView lv, int position, int id) {
		View row = lv.getAdapter().getView(position, null, lv);
		TextView view = (TextView) row.findViewById(id);
		// A hidden text view reads as null, so tests can tell an empty field from one that is not
		// shown.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	static List<String> titles(ListView lv) {
		List<String> titles = new ArrayList<>();
		// The adapter's count includes footer rows, which sit at the end and are skipped here.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			titles.add(rowText(lv, i, R.id.tv_song));
		}
		return titles;
	}

	/** The pressed tab shows top_menu_N, the others top_menu_N_down. */
	static void assertPressedTab(ListActivity list, int pressed) {
		int[] tabs = {R.id.btn_top_menu_1, R.id.btn_top_menu_2, R.id.btn_top_menu_3, R.id.btn_top_menu_4};
		int[] up = {R.drawable.top_menu_1, R.drawable.top_menu_2, R.drawable.top_menu_3, R.drawable.top_menu_4};
		int[] down = {R.drawable.top_menu_1_down, R.drawable.top_menu_2_down, R.drawable.top_menu_3_down,
				R.drawable.top_menu_4_down};
		for (int i = 0; i < 4; i++) {
			View tab = list.findViewById(tabs[i]);
			// Backgrounds are compared by the resource id they were created from, and tabs are
			// numbered from 1.
			assertEquals(i + 1 == pressed ? up[i] : down[i], shadowOf(tab.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void listsCategory26WithRankOrNewAndDropsTheMoreFooterAtTheEnd() {
		ListActivity list = openList();
		ListView lv = list.getListView();
		ListAdapter adapter = lv.getAdapter();
		// There must be ten rows besides any footer, all in category 26.
		assertEquals(10, adapter.getCount() - lv.getFooterViewsCount());
		for (int i = 0; i < 10; i++) {
			assertEquals("26", ((ResponseModel) adapter.getItem(i)).get_category_code());
		}
		// Row 0 shows New in the count field instead of a rank, while row 2 shows rank 3. Row 4
		// has no artist name and hides that field.
		assertEquals("New", rowText(lv, 0, R.id.tv_count));
		assertEquals("Siren", rowText(lv, 0, R.id.tv_song));
		assertEquals("City Rescue", rowText(lv, 0, R.id.tv_name));
		assertEquals("3", rowText(lv, 2, R.id.tv_count));
		assertEquals("Air Raid Warning", rowText(lv, 4, R.id.tv_song));
		assertNull(rowText(lv, 4, R.id.tv_name));
		// Row 4's view, with its name hidden, is rebound to row 0. The name must show again, which
		// shows that binding resets visibility.
		View recycled = adapter.getView(0, adapter.getView(4, null, lv), lv);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.tv_name).getVisibility());
		// The footer is gone once all pages have arrived.
		assertEquals(0, lv.getFooterViewsCount());
	}

	@Test
	public void searchTabListsMatchesInventoryTabListsFoldersListTabReloads() throws Exception {
		// The inventory tab lists these folders, so one file is placed in each before the screen
		// opens.
		new File("/sdcard/Alrimee/Ringtones").mkdirs();
		new File("/sdcard/Alrimee/Notifications").mkdirs();
		new File("/sdcard/Alrimee/Ringtones/10001_Siren.mp3").createNewFile();
		new File("/sdcard/Alrimee/Notifications/10011_SmokeAlarm.mp3").createNewFile();
		ListActivity list = openList();
		ListView lv = list.getListView();
		View searchBox = list.findViewById(R.id.box_search);
		View invenBox = list.findViewById(R.id.inven_box);

		list.findViewById(R.id.btn_top_menu_2).performClick();
		assertPressedTab(list, 2);
		// Tab 2 shows the search box and hides the list until results come.
		assertEquals(View.VISIBLE, searchBox.getVisibility());
		assertEquals(View.INVISIBLE, lv.getVisibility());
		((EditText) list.findViewById(R.id.et_search)).setText(" police siren ");
		// The query has surrounding spaces and different case, yet it must yield exactly the one
		// title.
		list.findViewById(R.id.btn_search).performClick();
		Host.waitUntil("the results", () -> lv.getVisibility() == View.VISIBLE);
		assertEquals(List.of("Police Siren"), titles(lv));

		list.findViewById(R.id.btn_top_menu_4).performClick();
		assertPressedTab(list, 4);
		assertEquals(View.VISIBLE, invenBox.getVisibility());
		assertEquals(View.GONE, searchBox.getVisibility());
		// The inventory tab opens on Ringtones, and titles drop the number prefix and extension.
		assertEquals(List.of("Siren"), titles(lv));
		list.findViewById(R.id.btn_noti_list).performClick();
		Dialog loading = Host.latestDialog();
		// Each folder switch shows a loading dialog until that folder's list is in.
		Host.waitUntil("the Notifications", () -> !loading.isShowing());
		assertEquals(List.of("SmokeAlarm"), titles(lv));
		list.findViewById(R.id.btn_bell_list).performClick();
		Host.waitUntil("the Ringtones", () -> !loading.isShowing());
		assertEquals(List.of("Siren"), titles(lv));

		// Pressing tab 1 twice returns to the list and reloads the ten category rows. A list row
		// clicked there opens a dialog with no delete button.
		list.findViewById(R.id.btn_top_menu_1).performClick();
		list.findViewById(R.id.btn_top_menu_1).performClick();
		assertPressedTab(list, 1);
		assertEquals(View.GONE, invenBox.getVisibility());
		Host.waitForDialogs("the reloaded lists");
		assertEquals(10, titles(lv).size());
		assertEquals("Siren", rowText(lv, 0, R.id.tv_song));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertNull(Host.latestDialog().findViewById(R.id.btn_del));
	}

	@Test
	public void appsTabListsAppsWithPicturesAndStartsOrOffersEach() throws Exception {
		// With the server stopped, the first load fails and leaves the footer in place. The server
		// is then restarted for the apps tab, which is reached by pressing tab 3 twice.
		phone.server.stop();
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		Host.waitForDialogs("the list to fail");
		ListView lv = list.getListView();
		assertEquals(1, lv.getFooterViewsCount());
		phone.server = AppServer.start();
		list.findViewById(R.id.btn_top_menu_3).performClick();
		list.findViewById(R.id.btn_top_menu_3).performClick();
		assertPressedTab(list, 3);
		Host.waitForDialogs("the apps");
		assertEquals(List.of("Emergency Sound", "Flashlight"), titles(lv));
		assertEquals(0, lv.getFooterViewsCount());
		View own = lv.getAdapter().getView(0, null, lv);
		View flashlight = lv.getAdapter().getView(1, null, lv);
		// tv_count holds the 1-based position of each app.
		assertEquals("1", ((TextView) own.findViewById(R.id.tv_count)).getText().toString());
		assertEquals("2", ((TextView) flashlight.findViewById(R.id.tv_count)).getText().toString());
		ImageView picture = flashlight.findViewById(R.id.album_img);
		// The placeholder drawable is captured first, so the wait ends when the downloaded picture
		// replaces it.
		Drawable placeholder = picture.getDrawable();
		Host.waitUntil("the picture", () -> picture.getDrawable() != placeholder);
		assertEquals(0xFFE0C020, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0));

		// Tapping the app itself only shows a toast and starts nothing.
		own.findViewById(R.id.ly_row).performClick();
		assertEquals("Emergency Sound is running", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
		// While the other app is not installed, both its row and its picture open its market page.
		for (int id : new int[] {R.id.ly_row, R.id.album_img}) {
			flashlight.findViewById(id).performClick();
			assertEquals("market://details?id=com.example.flashlight",
					shadowOf(list).getNextStartedActivity().getDataString());
		}
		// Once the package is installed with a launchable activity, the same taps start that
		// activity instead.
		ComponentName app = new ComponentName("com.example.flashlight", "com.example.flashlight.MainActivity");
		PackageInfo installed = new PackageInfo();
		installed.packageName = app.getPackageName();
		shadowOf(list.getPackageManager()).installPackage(installed);
		shadowOf(list.getPackageManager()).addActivityIfNotPresent(app);
		for (int id : new int[] {R.id.ly_row, R.id.album_img}) {
			flashlight.findViewById(id).performClick();
			assertEquals(app, shadowOf(list).getNextStartedActivity().getComponent());
		}

		// The listen button sends a view intent whose data is the app's package name, restricted
		// to the package checked below.
		flashlight.findViewById(R.id.btn_listen).performClick();
		Intent video = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("com.example.flashlight", video.getDataString());
		assertEquals("com.google.android.youtube", video.getPackage());
	}

	@Test
	public void rowTapPlaysThePreviewFromTheCacheAndCancelPausesIt() throws Exception {
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
		// Every MediaPlayer created from here on is recorded, so the test can count players and
		// read their state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ListActivity list = openList();
		ListView lv = list.getListView();
		ResponseModel siren = (ResponseModel) lv.getAdapter().getItem(0);
		View row = lv.getAdapter().getView(0, null, lv);

		row.findViewById(R.id.layout_list).performClick();
		Dialog preview = Host.latestDialog();
		// The preview must have exactly one started player and a dialog showing the playing
		// message.
		Host.waitUntil("the preview", () -> players.size() == 1 && players.get(0).getState() == State.STARTED
				&& Host.showing(preview, list.getString(R.string.playing), R.id.progress_dialog_message));
		// The cached prebll.dat in the cache directory must hold exactly the bytes served at the
		// item's download URL.
		try (InputStream sound = new URL(siren.get_download_url()).openStream()) {
			assertArrayEquals(sound.readAllBytes(),
					Files.readAllBytes(new File(list.getCacheDir(), "prebll.dat").toPath()));
		}
		// Cancel pauses the player and closes the dialog.
		Host.click(preview, R.id.loading_cancel_btn);
		assertEquals(State.PAUSED, players.get(0).getState());
		assertFalse(preview.isShowing());

		// The field is set to null so the rule does not stop the server a second time. With no
		// server, the second tap's dialog closes and no new player is created.
		phone.server.stop();
		phone.server = null;
		row.findViewById(R.id.layout_list).performClick();
		Dialog failed = Host.latestDialog();
		Host.waitUntil("the failed preview to close", () -> !failed.isShowing());
		assertEquals(1, players.size());
	}

	@Test
	public void shareStartsTheMessengerLinkOnlyWhenTheMessengerIsInstalled() throws Exception {
		ListActivity list = openList();
		View share = list.findViewById(R.id.lv_katalk);
		// With no activity handling the link, tapping share starts nothing.
		share.performClick();
		assertNull(shadowOf(list).getNextStartedActivity());

		ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.LinkActivity");
		// The filter needs CATEGORY_DEFAULT, because availability is checked with
		// MATCH_DEFAULT_ONLY.
		IntentFilter link = new IntentFilter(Intent.ACTION_VIEW);
		link.addCategory(Intent.CATEGORY_DEFAULT);
		link.addDataScheme("kakaolink");
		shadowOf(list.getPackageManager()).addActivityIfNotPresent(messenger);
		shadowOf(list.getPackageManager()).addIntentFilterForActivity(messenger, link);
		share.performClick();
		Intent sent = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		Uri uri = sent.getData();
		assertEquals("kakaolink://sendurl", uri.getScheme() + "://" + uri.getHost());
		// Each query parameter must decode to the activity's field and also appear in the raw URI
		// in its UTF-8 URLEncoder form, so the values must be encoded exactly that way.
		String[][] params = {{"msg", list.strMessage}, {"url", list.strURL}, {"appid", list.strAppId},
				{"appver", list.strAppVer}, {"appname", list.strAppName}};
		for (String[] param : params) {
			assertEquals(param[1], uri.getQueryParameter(param[0]));
			assertTrue(uri.toString().contains(param[0] + "=" + URLEncoder.encode(param[1], "UTF-8")));
		}
	}
}
