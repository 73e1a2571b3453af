/*
 * Drives the category screen and the per-category sound list on Robolectric with the test server
 * from the Host.Phone rule running. The first test checks the week label, the four category rows
 * with alternating backgrounds and a downloaded picture, the tab that swaps the list for an image,
 * a reload, and the extras a row click sends. The second opens one category in
 * CategoryListLauncher and sets its first sound as the notification tone. The helpers poll through
 * Host.waitUntil because loading happens on other threads while the main looper stays paused.
 */
package kr.co.torneno.app.EmergencySound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kr.co.velrotor.app.alrimee.bean.ResponseModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives decoded bitmaps real pixels, which the picture check reads with
 * getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryListActivityTest {

	@Rule
	public Host.Phone phone = new Host.Phone(true);

	/** Last week by the rule: from today - (dayOfWeek + 6) days to today - dayOfWeek days. */
	private static String lastWeek() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
		Calendar start = Calendar.getInstance();
		// Calendar counts Sunday as 1 through Saturday as 7. On a Wednesday (4) the start goes
		// back 10 days to the previous Sunday and the end goes back 4 days to the previous
		// Saturday. On a Sunday (1) the range is the seven days ending yesterday.
		int dayOfWeek = start.get(Calendar.DAY_OF_WEEK);
		Calendar end = (Calendar) start.clone();
		start.add(Calendar.DATE, -(dayOfWeek + 6));
		end.add(Calendar.DATE, -dayOfWeek);
		return format.format(start.getTime()) + " ~ " + format.format(end.getTime());
	}

	private static ListAdapter waitForCategories(CategoryListActivity categories) {
		// Four rows is the full category count the tests expect. The adapter is fetched again each
		// round because a reload replaces it.
		Host.waitUntil("the categories", () -> categories.getListView().getAdapter().getCount() == 4);
		return categories.getListView().getAdapter();
	}

	private static int backgroundOf(View row) {
		// getCreatedFromResId gives the drawable resource the background was inflated from, so it
		// can be compared with R.drawable ids.
		return shadowOf(row.findViewById(R.id.ly_row).getBackground()).getCreatedFromResId();
	}

	private static Intent openRow(CategoryListActivity categories, int position) {
		ListView lv = categories.getListView();
		// A fresh row is built for the position and its layout_list child is clicked.
		// getNextStartedActivity then takes the intent off the shadow's queue, so a later call
		// sees only newer starts.
		lv.getAdapter().getView(position, null, lv).findViewById(R.id.layout_list).performClick();
		Intent intent = shadowOf(categories).getNextStartedActivity();
		assertEquals(CategoryListLauncher.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void showsLastWeeksCategoriesWithPicturesTab4SwapsInTheImageAndARowOpensItsSounds() {
		String weekBefore = lastWeek();
		CategoryListActivity categories = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
		String date = ((TextView) categories.findViewById(R.id.tv_date)).getText().toString();
		assertEquals(date.equals(weekBefore) ? weekBefore : lastWeek(), date); // either side of midnight

		ListView lv = categories.getListView();
		ListAdapter adapter = waitForCategories(categories);
		assertEquals("Emergency Sirens", ListActivityTest.rowText(lv, 0, R.id.tv_song));
		assertEquals("Alarms", ListActivityTest.rowText(lv, 1, R.id.tv_song));
		View first = adapter.getView(0, null, lv);
		View second = adapter.getView(1, null, lv);
		// Backgrounds alternate by position, with ivory on even rows. Binding position 2 into row
		// 1's gray view must turn it ivory, which shows a recycled row is restyled.
		assertEquals(R.drawable.bar_ivory, backgroundOf(first));
		assertEquals(R.drawable.bar_gray, backgroundOf(second));
		assertEquals(R.drawable.bar_ivory, backgroundOf(adapter.getView(2, second, lv)));
		ImageView picture = (ImageView) first.findViewById(R.id.album_img);
		// The picture loads off the main thread, so the wait ends only once a real bitmap with the
		// expected top-left pixel is in place.
		Host.waitUntil("the first category's picture", () -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0) == Color.rgb(0xD8, 0x3A, 0x2E));

		View image = categories.findViewById(R.id.liveview);
		categories.findViewById(R.id.btn_top_menu_4).performClick();
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(View.GONE, lv.getVisibility());
		// Tab 1 is pressed twice. Afterwards the list is back, and once every dialog has closed a
		// different adapter holds the reloaded categories.
		categories.findViewById(R.id.btn_top_menu_1).performClick();
		categories.findViewById(R.id.btn_top_menu_1).performClick();
		assertEquals(View.GONE, image.getVisibility());
		assertEquals(View.VISIBLE, lv.getVisibility());
		Host.waitForDialogs("the reloaded categories");
		assertNotSame(adapter, waitForCategories(categories));

		// Row 1 is Alarms, and its click passes the category's code and name as extras.
		Intent alarms = openRow(categories, 1);
		assertEquals("27", alarms.getStringExtra("category_code"));
		assertEquals("Alarms", alarms.getStringExtra("category_name"));
	}

	@Test
	public void categoryListsOnlyItsSoundsAndSetsOneAsTheSmsTone() {
		CategoryListActivity categories = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
		waitForCategories(categories);
		// The launcher is started with the very intent the row click produced, so it gets the same
		// extras.
		CategoryListLauncher launcher = Robolectric.buildActivity(CategoryListLauncher.class,
				openRow(categories, 1)).setup().get();
		assertEquals("Alarms", ((TextView) launcher.findViewById(R.id.category_main_bar)).getText().toString());
		ListView lv = launcher.getListView();
		// A footer stays while more pages are pending, so zero footers on a visible list means the
		// category is fully loaded.
		Host.waitUntil("the category's sounds", () -> lv.getVisibility() == View.VISIBLE
				&& lv.getFooterViewsCount() == 0);
		ListAdapter adapter = lv.getAdapter();
		assertEquals(6, adapter.getCount());
		for (int i = 0; i < 6; i++) {
			assertEquals("27", ((ResponseModel) adapter.getItem(i)).get_category_code());
		}
		assertEquals("Smoke Alarm", ListActivityTest.rowText(lv, 0, R.id.tv_song));

		Dialog download = RingtoneTest.set(launcher, adapter.getView(0, null, lv), R.id.btn_down,
				"Set The SMS Tone?", R.string.already_set_noti);
		// By the time set returns, the download dialog is already closed and its progress bar is
		// left visible at 100.
		assertFalse(download.isShowing());
		ProgressBar progress = (ProgressBar) download.findViewById(R.id.progress_dialog_progress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(100, progress.getProgress());

		// The sound is saved in the Notifications folder under the item's download file name. Its
		// media store row for that path must be flagged is_notification and be the default
		// notification sound.
		File file = new File("/sdcard/Alrimee/Notifications", ((ResponseModel) adapter.getItem(0)).get_pfile_download());
		assertTrue(file.isFile());
		Uri stored = Host.stored(file.getAbsolutePath(), "is_notification");
		assertNotNull(stored);
		assertEquals(stored, RingtoneManager.getActualDefaultRingtoneUri(launcher, RingtoneManager.TYPE_NOTIFICATION));
	}
}
