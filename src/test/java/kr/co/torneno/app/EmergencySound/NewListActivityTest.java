/*
 * Robolectric tests of NewListActivity, run against the server that the Host.Phone rule holds. The
 * first test waits for a page of 20 rows with a load-more footer. It presses the footer to reach
 * 25 rows with the footer gone, then switches to the second tab and sees the list reset to 20 with
 * the footer back. The second test presses one row's listen button and waits for the playing
 * message and a cached preview file.
 */
package kr.co.torneno.app.EmergencySound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import kr.co.velrotor.app.alrimee.dialog.DialogFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 15: the new list, in pages of 20 under three tabs. */
@RunWith(RobolectricTestRunner.class)
public class NewListActivityTest {

	@Rule
	public Host.Phone phone = new Host.Phone(true);

	/**
	 * Once a footer is added, the adapter's count includes it, so footers are subtracted to count
	 * only sound rows: 21 items with one footer give 20.
	 */
	private static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	private static void waitForRows(NewListActivity screen, int count) {
		// The rows are not there when setup() returns, so this polls until the list is visible and
		// holds exactly count sound rows.
		Host.waitUntil(count + " rows", () -> screen.getListView().getVisibility() == View.VISIBLE
				&& rows(screen.getListView()) == count);
	}

	@Test
	public void pagesOfTwentyWithMoreFooterTabsAndFont() {
		NewListActivity screen = Robolectric.buildActivity(NewListActivity.class).setup().get();
		Typeface font = ((TextView) screen.findViewById(R.id.main_bar)).getTypeface();
		assertNotNull(font);
		// The title bar must carry a typeface set by the screen, not the platform default.
		assertNotEquals(Typeface.DEFAULT, font);

		ListView lv = screen.getListView();
		waitForRows(screen, 20);
		assertEquals(1, lv.getFooterViewsCount());
		assertEquals("Siren", ListActivityTest.rowText(lv, 0, R.id.tv_song));
		assertEquals("20", ListActivityTest.rowText(lv, 19, R.id.tv_count));

		screen.getFooterView().findViewById(R.id.btn_more).performClick();
		waitForRows(screen, 25);
		// 25 rows with no footer means the second press brought the last 5 rows and the footer was
		// removed once nothing more remained.
		assertEquals(0, lv.getFooterViewsCount());
		assertEquals("Rooster Call", ListActivityTest.rowText(lv, 24, R.id.tv_song));

		screen.findViewById(R.id.btn_top_menu_2).performClick();
		// The pressed tab's background must be the top_menu_2 drawable, checked through the
		// resource id Robolectric records for it.
		assertEquals(R.drawable.top_menu_2,
				shadowOf(screen.findViewById(R.id.btn_top_menu_2).getBackground()).getCreatedFromResId());
		// After the tab switch, the list is again a first page of 20 with its footer.
		waitForRows(screen, 20);
		assertEquals(1, lv.getFooterViewsCount());
	}

	@Test
	public void listenDownloadsAndPlaysThePreview() {
		NewListActivity screen = Robolectric.buildActivity(NewListActivity.class).setup().get();
		waitForRows(screen, 20);
		ListView lv = screen.getListView();
		// getView with a null convertView inflates a fresh view for row 2, whose listen button is
		// pressed directly.
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.btn_listen).performClick();
		Host.waitUntil("the preview", () -> screen.getString(R.string.playing)
				.equals(DialogFactory.getMessageTextView().getText().toString()));
		// Besides the message, the preview must leave a non-empty prebll.dat in the cache
		// directory.
		assertTrue(new File(screen.getCacheDir(), "prebll.dat").length() > 0);
	}
}
