/*
 * Builds MyPageActivity with Robolectric and clicks the notice and help headers to check that each
 * one toggles its own content panel and shows its text. It also checks the version label, and that
 * the my-bag row starts InventoryListActivity.
 */
package kr.co.torneno.app.EmergencySound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPageActivityTest {

	@Test
	public void panelsToggleWithTheXmlTextsAndMyBagOpensTheInventory() {
		MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class).setup().get();
		View notice = page.findViewById(R.id.lay_notice_content);
		View help = page.findViewById(R.id.lay_help_content);
		// The notice panel starts hidden. The first click shows it while help stays hidden, and
		// the second click hides it again.
		assertEquals(View.GONE, notice.getVisibility());

		page.findViewById(R.id.lay_notice).performClick();
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals(View.GONE, help.getVisibility());
		String noticeText = ((TextView) page.findViewById(R.id.tv_notice_content)).getText().toString();
		// The notice text must begin with these two lines, split by a real line break.
		assertTrue(noticeText, noticeText.startsWith("Welcome to Emergency Sound.\nNew ringtones"));
		page.findViewById(R.id.lay_notice).performClick();
		assertEquals(View.GONE, notice.getVisibility());

		page.findViewById(R.id.lay_help).performClick();
		assertEquals(View.VISIBLE, help.getVisibility());
		String helpText = ((TextView) page.findViewById(R.id.tv_help_content)).getText().toString();
		// Passing needs at least one line break and no "||" anywhere in the shown help text.
		assertTrue(helpText, helpText.contains("\n") && !helpText.contains("||"));

		assertEquals("1.0v", ((TextView) page.findViewById(R.id.tv_ver)).getText().toString());

		page.findViewById(R.id.lay_mybag).performClick();
		// getNextStartedActivity takes the oldest intent not yet read, or null when nothing was
		// started, so a click that starts nothing fails here.
		assertEquals(InventoryListActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
