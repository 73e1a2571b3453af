/*
 * Tests the splash screen's user check in three settings: with the test server, with no server,
 * and with a local HttpServer that records each submitted form. With the server, the list opens
 * after a delay and the splash finishes. Without it, an error dialog with only an OK button closes
 * the app. A reply that arrives after the splash is destroyed opens nothing, and the phone's line
 * number goes into the form unchanged, or empty when there is none.
 */
package kr.co.torneno.app.EmergencySound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	@Rule
	public Host.Phone phone = new Host.Phone(false);

	@Test
	public void withServerOpensTheListAfterItsDelay() {
		// The rule was built without a server, so this test starts one itself and the rule's after
		// stops it.
		phone.server = appserver.AppServer.start();
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// The splash creates both sound folders, which the rule empties but does not create.
		assertTrue(new File("/sdcard/Alrimee/Notifications").isDirectory());
		assertTrue(new File("/sdcard/Alrimee/Ringtones").isDirectory());
		// The first dialog shown is the progress dialog held during the user check, and the moment
		// it closes is the reference point for the delay.
		Dialog contacting = ShadowDialog.getShownDialogs().get(0);
		Host.waitUntil("the user check", () -> !contacting.isShowing());
		long answered = System.currentTimeMillis();

		Host.waitUntil("the list", () -> shadowOf(intro).peekNextStartedActivity() != null);
		// The list must start more than 1.5 seconds after the answer, and only the one progress
		// dialog may ever have been shown.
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

		// The error is recognised by its exact message text in tv_msg1 of the latest dialog,
		// spaces and line break included.
		Host.waitUntil("the error dialog", () -> Host.showing(Host.latestDialog(),
				"Unable to connect\n         to server", R.id.tv_msg1));
		Dialog error = Host.latestDialog();
		assertFalse(contacting.isShowing());
		assertEquals(View.GONE, error.findViewById(R.id.btn_cancel).getVisibility());

		// OK finishes the splash without starting anything.
		Host.click(error, R.id.btn_ok);
		assertTrue(intro.isFinishing());
		assertEquals(null, shadowOf(intro).getNextStartedActivity());
	}

	/** A server on this machine that records each form and answers it, with no body, once let go. */
	private static HttpServer userCheck(BlockingQueue<String> forms, CountDownLatch answer) throws IOException {
		// The form body is URL-decoded before it is recorded. The handler then blocks on the
		// latch, so the reply is held back until the test counts it down, and is sent as a 404
		// with length -1, meaning no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", x -> {
			forms.add(URLDecoder.decode(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
					StandardCharsets.UTF_8));
			try {
				answer.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			x.sendResponseHeaders(404, -1);
			x.close();
		});
		server.start();
		return server;
	}

	@Test
	public void aReplyAfterLeavingTheSplashShowsNothing() throws Exception {
		BlockingQueue<String> forms = new LinkedBlockingQueue<>();
		CountDownLatch answer = new CountDownLatch(1);
		HttpServer server = userCheck(forms, answer);
		try {
			ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
			Dialog contacting = Host.latestDialog();
			// Waiting for the form guarantees the request is in flight when the activity is torn
			// down.
			forms.poll(10, TimeUnit.SECONDS);
			intro.pause().stop().destroy();
			answer.countDown();
			// Fifteen rounds give about 1.5 s of real and looper time for the late reply to be
			// handled. The latest dialog must then still be the progress dialog.
			for (int i = 0; i < 15; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			assertEquals(contacting, Host.latestDialog());
		} finally {
			// Counting down a second time is harmless, and it frees a handler still blocked if the
			// test failed early.
			answer.countDown();
			server.stop(0);
		}
	}

	@Test
	public void sendsTheLineNumberAsItIsAndNoNumberAsEmpty() throws Exception {
		BlockingQueue<String> forms = new LinkedBlockingQueue<>();
		// A latch already at zero lets every request be answered at once.
		HttpServer server = userCheck(forms, new CountDownLatch(0));
		try {
			TelephonyManager line = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
			for (String number : new String[] {"+821012345678", null}) {
				shadowOf(line).setLine1Number(number);
				Robolectric.buildActivity(IntroActivity.class).setup();
				// Because the recorded body is decoded, the leading plus must be sent
				// percent-encoded to read back as a plus; a raw '+' would decode to a space.
				assertEquals("user_id=" + (number == null ? "" : number) + "&os_type=A",
						forms.poll(10, TimeUnit.SECONDS));
			}
		} finally {
			server.stop(0);
		}
	}
}
