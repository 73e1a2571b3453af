/*
 * Robolectric tests that open the app's screens with no server running. They start from
 * ListActivity, follow the intents its menu entries start, and check each layout for its key
 * views. open() builds an activity from an intent. next() takes the intent that the last click
 * started and checks its target. The other two tests check that back on the list asks before
 * finishing, and that volume keys on CategoryListActivity move the music stream one step at a
 * time.
 */
package kr.co.torneno.app.EmergencySound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each screen opens as the app reaches it (no server answers here). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// With a null intent, Robolectric builds the activity with a default intent, as the last
		// three screens here are opened.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent next(Activity from, Class<?> expected) {
		// Intents come out in the order they were started, so each call must follow its click; a
		// click that started nothing fails here.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void hasViews(Activity activity, int... ids) {
		for (int id : ids) {
			// The failure message is the view's resource name, so a missing view is named in the
			// report.
			assertNotNull(activity.getResources().getResourceEntryName(id), activity.findViewById(id));
		}
	}

	@Test
	public void opensEachScreenTheWayTheAppReachesIt() {
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		hasViews(list, R.id.list_file, R.id.lv_best, R.id.main_bar, R.id.btn_top_menu_4, R.id.et_search);
		// The list opens with more_view shown, and the search and inventory boxes hidden.
		assertEquals(View.VISIBLE, list.findViewById(R.id.more_view).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.box_search).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.inven_box).getVisibility());

		list.findViewById(R.id.lv_category).performClick();
		// Each screen is built from the very intent the list started, so it opens as the app opens
		// it.
		CategoryListActivity category = open(CategoryListActivity.class, next(list, CategoryListActivity.class));
		hasViews(category, R.id.adView, R.id.tv_date, R.id.lv_best, R.id.webview, R.id.btn_top_menu_1);
		assertEquals(View.GONE, category.findViewById(R.id.liveview).getVisibility());

		list.findViewById(R.id.lv_search).performClick();
		SearchListActivity search = open(SearchListActivity.class, next(list, SearchListActivity.class));
		hasViews(search, R.id.adView, R.id.et_search, R.id.btn_search, R.id.lv_search);

		list.findViewById(R.id.lv_inven).performClick();
		Dialog moving = Host.latestDialog();
		assertEquals(list.getString(R.string.move_inventory), Host.text(moving, R.id.progress_dialog_message));
		// The inventory entry shows a move_inventory progress dialog first. The intent is only
		// taken after that dialog has closed.
		Host.waitUntil("the inventory to start", () -> !moving.isShowing());
		InventoryListActivity inventory = open(InventoryListActivity.class, next(list, InventoryListActivity.class));
		hasViews(inventory, R.id.adView, R.id.lv_inven, R.id.btn_noti_list, R.id.btn_bell_list, R.id.btn_back);

		// These three screens are opened directly, with no intent.
		hasViews(open(MyPageActivity.class, null), R.id.lay_mybag, R.id.tv_ver, R.id.tv_help_content);
		hasViews(open(NewListActivity.class, null), R.id.lv_best, R.id.main_bar, R.id.btn_top_menu_3);
		hasViews(open(PointActivity.class, null), R.id.tv_point, R.id.btn_charge, R.id.btn_back);
	}

	@Test
	public void backOnListAsksBeforeQuitting() {
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		list.onBackPressed();
		Dialog quit = Host.latestDialog();
		// The first back press only shows the quit question; Cancel closes it and the activity
		// keeps running.
		assertEquals("Are You Quit?", Host.text(quit, R.id.tv_msg2));
		Host.click(quit, R.id.btn_cancel);
		assertFalse(quit.isShowing());
		assertFalse(list.isFinishing());

		list.onBackPressed();
		// A second back press asks again, and OK finishes the list.
		Host.click(Host.latestDialog(), R.id.btn_ok);
		assertTrue(list.isFinishing());
	}

	@Test
	public void volumeKeysMoveTheMusicStream() {
		CategoryListActivity screen = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
		// The music stream starts at 5: one volume-up gives 6, and two volume-downs from there
		// give 4. A true return means the screen handled the key itself.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
