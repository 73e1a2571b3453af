/*
 * Robolectric tests of PointActivity's charging flow, run against the server held by the
 * Host.Phone rule. openPoints waits until the screen shows 1000 points. charge1000 picks the 1000
 * choice, confirms it and returns whatever dialog follows. An unpaid purchase brings the choice
 * back with the balance unchanged, while IAPActivity.completeNextPurchase() lets the next charge
 * raise it to 2000. With the server stopped, a paid charge leads to a retry dialog that carries
 * the purchase time, and OK after a restart credits the points.
 */
package kr.co.torneno.app.EmergencySound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import appserver.AppServer;
import com.feelingk.iap.IAPActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointActivityTest {

	@Rule
	public Host.Phone phone = new Host.Phone(true);

	private static PointActivity openPoints() {
		PointActivity points = Robolectric.buildActivity(PointActivity.class).setup().get();
		// Every test begins only after the first balance has been loaded and shown.
		waitForPoints(points, "My points: 1000 P");
		return points;
	}

	private static String pointsShown(PointActivity points) {
		return ((TextView) points.findViewById(R.id.tv_point)).getText().toString();
	}

	private static void waitForPoints(PointActivity points, String shown) {
		Host.waitUntil(shown, () -> shown.equals(pointsShown(points)));
	}

	/** Charge 1000 in the shown choice and confirm it; returns the dialog showing after the billing. */
	private static Dialog charge1000(Dialog choice) {
		// rb_b is the choice whose confirmation reads 1000 points, as checked on the next dialog.
		Host.click(choice, R.id.rb_b);
		Host.click(choice, R.id.btn_ok);
		Dialog confirm = Host.latestDialog();
		assertEquals("1000 points will be charged.", Host.text(confirm, R.id.tv_msg2));
		Host.click(confirm, R.id.btn_ok);
		return Host.latestDialog();
	}

	private static boolean isChoice(Dialog dialog) {
		// The choice dialog is recognised by its rg_point radio group, and only while it is
		// showing.
		return dialog.isShowing() && dialog.findViewById(R.id.rg_point) != null;
	}

	@Test
	public void unpaidChargeReturnsToTheChoiceAndACompletedOneRaisesThePoints() {
		PointActivity points = openPoints();
		points.findViewById(R.id.btn_charge).performClick();
		Dialog afterUnpaid = charge1000(Host.latestDialog());
		assertTrue("the choice again", isChoice(afterUnpaid));
		// Without a completed purchase, the shown balance stays at 1000.
		assertEquals("My points: 1000 P", pointsShown(points));

		IAPActivity.completeNextPurchase();
		// The choice dialog returned after the unpaid attempt is reused for the second charge.
		charge1000(afterUnpaid);
		waitForPoints(points, "My points: 2000 P");
	}

	@Test
	public void aFailedPaymentLogShowsTheRetryWithTheTidAndOkRetries() {
		PointActivity points = openPoints();
		// With no server answering, the completed purchase cannot be recorded, which is what
		// brings up the retry dialog.
		phone.server.stop();
		points.findViewById(R.id.btn_charge).performClick();
		IAPActivity.completeNextPurchase();
		// before and after bracket the charge, so the TID can be checked as a millisecond time
		// taken during it: for example, before 1000 and after 1250 accept any TID from 1000 to
		// 1250.
		long before = System.currentTimeMillis();
		charge1000(Host.latestDialog());
		long after = System.currentTimeMillis();

		Host.waitUntil("the retry dialog", () -> Host.latestDialog().isShowing()
				&& Host.latestDialog().findViewById(R.id.tv_msg2) != null);
		Dialog retry = Host.latestDialog();
		Matcher tid = Pattern.compile("TID = (\\d+)").matcher(Host.text(retry, R.id.tv_msg2));
		assertTrue(tid.find());
		long time = Long.parseLong(tid.group(1));
		assertTrue(tid.group(1), time >= before && time <= after);
		// The retry dialog hides cancel, leaving OK as the only way on.
		assertEquals(View.GONE, retry.findViewById(R.id.btn_cancel).getVisibility());

		// A fresh server keeps points only in memory, so the user starts again at the catalog's
		// amount. The OK retry then credits 1000 to reach 2000.
		phone.server = AppServer.start();
		Host.click(retry, R.id.btn_ok);
		waitForPoints(points, "My points: 2000 P");
	}
}
