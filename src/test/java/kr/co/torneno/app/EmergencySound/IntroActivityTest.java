package kr.co.torneno.app.EmergencySound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	@Rule
	public Host.Phone phone = new Host.Phone(false);

	@Test
	public void withServerOpensTheListAfterItsDelay() {
		phone.server = appserver.AppServer.start();
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertTrue(new File("/sdcard/Alrimee/Notifications").isDirectory());
		assertTrue(new File("/sdcard/Alrimee/Ringtones").isDirectory());
		Dialog contacting = ShadowDialog.getShownDialogs().get(0);
		Host.waitUntil("the user check", () -> !contacting.isShowing());
		long answered = System.currentTimeMillis();

		Host.waitUntil("the list", () -> shadowOf(intro).peekNextStartedActivity() != null);
		assertTrue(System.currentTimeMillis() - answered > 1500);
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void withoutServerShowsUnableToConnectAndOkCloses() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		Dialog contacting = ShadowDialog.getShownDialogs().get(0);
		assertEquals(intro.getString(R.string.contacting),
				Host.text(contacting, R.id.progress_dialog_message));

		Host.waitUntil("the error dialog", () -> Host.showing(Host.latestDialog(),
				"Unable to connect\n         to server", R.id.tv_msg1));
		Dialog error = Host.latestDialog();
		assertFalse(contacting.isShowing());
		assertEquals(View.GONE, error.findViewById(R.id.btn_cancel).getVisibility());

		Host.click(error, R.id.btn_ok);
		assertTrue(intro.isFinishing());
		assertEquals(null, shadowOf(intro).getNextStartedActivity());
	}
}
