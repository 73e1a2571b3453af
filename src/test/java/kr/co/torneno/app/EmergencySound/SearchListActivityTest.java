/*
 * Robolectric tests of SearchListActivity, run against the server held by the Host.Phone rule.
 * search() types the text, presses search, waits for the list and returns its titles, and it
 * requires that the results have no load-more footer. One test sets the fourth result as the
 * ringtone through RingtoneTest.set. The other checks that an empty search lists everything the
 * server returns.
 */
package kr.co.torneno.app.EmergencySound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.RingtoneManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 11: the search screen lists what the server finds and sets a result as the ringtone. */
@RunWith(RobolectricTestRunner.class)
public class SearchListActivityTest {

	@Rule
	public Host.Phone phone = new Host.Phone(true);

	private static List<String> search(SearchListActivity screen, String text) {
		((EditText) screen.findViewById(R.id.et_search)).setText(text);
		screen.findViewById(R.id.btn_search).performClick();
		ListView lv = screen.getListView();
		// Results arrive after the click, so this waits until the list becomes visible.
		Host.waitUntil("the results", () -> lv.getVisibility() == View.VISIBLE);
		// Search results come as one list, with no load-more footer.
		assertEquals(0, lv.getFooterViewsCount());
		return ListActivityTest.titles(lv);
	}

	@Test
	public void searchListsMatchesAndSetsOneAsRingtone() {
		SearchListActivity screen = Robolectric.buildActivity(SearchListActivity.class).setup().get();
		// Padding spaces and lower case still match, giving four titles in this order.
		assertEquals(List.of("Siren", "Police Siren", "Ambulance Siren", "Ship Siren"),
				search(screen, "  siren "));

		ListView lv = screen.getListView();
		// Position 3 is Ship Siren, the last of the four results.
		View shipSiren = lv.getAdapter().getView(3, null, lv);
		RingtoneTest.set(screen, shipSiren, R.id.btn_listen, "Set The Ringtone?", R.string.already_set_bell);
		// The saved name joins id 10018 with the title less its space.
		File saved = new File("/sdcard/Alrimee/Ringtones/10018_ShipSiren.mp3");
		assertTrue(saved.isFile());
		assertEquals(Host.stored(saved.getPath(), "is_ringtone"),
				RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void emptySearchListsWhatTheServerAnswers() {
		SearchListActivity screen = Robolectric.buildActivity(SearchListActivity.class).setup().get();
		List<String> titles = search(screen, "");
		// An empty search lists 25 sounds, ending with Rooster Call, the same count and last title
		// the new list reaches.
		assertEquals(25, titles.size());
		assertEquals("Rooster Call", titles.get(24));
	}
}
