package kr.co.torneno.app.EmergencySound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	@Test
	public void withoutServerShowsUnableToConnectAndOkCloses() {
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
						android.Manifest.permission.READ_PHONE_NUMBERS);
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
	}
}
