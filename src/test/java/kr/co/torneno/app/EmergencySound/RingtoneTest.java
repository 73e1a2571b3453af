/*
 * Robolectric tests of a list row's listen and down buttons. Each asks a question, downloads the
 * row's sound under /sdcard/Alrimee, and makes it the default ringtone or notification tone. set()
 * is the shared path, which SearchListActivityTest reuses: it presses a button, confirms with Set,
 * waits for the closing toast and returns the progress dialog for further checks. The cases are
 * cancelling, a full download, a download cut short by a hand-made socket on port 80, a file
 * already in Notifications becoming the ringtone without a download, and setting the SMS tone
 * twice.
 */
package kr.co.torneno.app.EmergencySound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6: a row's buttons save its sound and make it the ringtone or the SMS tone. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

	@Rule
	public Host.Phone phone = new Host.Phone(true);

	/**
	 * Saved names join the sound id and the title, with non-alphanumerics removed, as the server
	 * names its files: 10001 and Siren give 10001_Siren.mp3.
	 */
	private static final File RINGTONE = new File("/sdcard/Alrimee/Ringtones/10001_Siren.mp3");
	private static final File NOTI = new File("/sdcard/Alrimee/Notifications/10001_Siren.mp3");

	private static View firstRow(ListActivity list) {
		ListView lv = list.getListView();
		// A null convertView makes getView inflate a fresh view for position 0, with its own
		// listeners.
		return lv.getAdapter().getView(0, null, lv);
	}

	/** Presses the row's button and Set, and waits for the toast that ends the job. */
	static Dialog set(Context ctx, View row, int button, String question, int toast) {
		// The toast count is read before the click, so the wait below ends only on a toast shown
		// by this job.
		int toasts = ShadowToast.shownToastCount();
		row.findViewById(button).performClick();
		Dialog ask = Host.latestDialog();
		assertEquals(question, Host.text(ask, R.id.tv_msg2));
		Host.click(ask, R.id.btn_set);
		Dialog progress = Host.latestDialog();
		Host.waitUntil("the toast", () -> ShadowToast.shownToastCount() > toasts);
		// The toast text must be the given string resource.
		assertEquals(ctx.getString(toast), ShadowToast.getTextOfLatestToast());
		// By the time the toast appears, the question dialog must have closed.
		assertFalse(ask.isShowing());
		// The dialog shown right after Set is returned, so callers can inspect its progress bar.
		return progress;
	}

	private static Uri defaultUri(Context ctx, int type) {
		// Reads the default for the type from system settings; null means none has been set.
		return RingtoneManager.getActualDefaultRingtoneUri(ctx, type);
	}

	@Test
	public void listenButtonSetsTheRingtoneAfterAskingAndDownloading() throws Exception {
		ListActivity list = ListActivityTest.openList();
		View row = firstRow(list);
		row.findViewById(R.id.btn_listen).performClick();
		Dialog ask = Host.latestDialog();
		assertEquals("Set The Ringtone?", Host.text(ask, R.id.tv_msg2));
		// Cancel must close the question without saving a file or setting a ringtone.
		Host.click(ask, R.id.btn_cancel);
		assertFalse(ask.isShowing());
		assertFalse(RINGTONE.exists());
		assertNull(defaultUri(list, RingtoneManager.TYPE_RINGTONE));

		Dialog progress = set(list, row, R.id.btn_listen, "Set The Ringtone?", R.string.already_set_bell);
		ProgressBar bar = (ProgressBar) progress.findViewById(R.id.progress_dialog_progress);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The bar must have reached 100 and still be visible, while its dialog has closed.
		assertEquals(100, bar.getProgress());
		assertFalse(progress.isShowing());
		assertTrue(RINGTONE.length() > 0);
		// The URI that Host.stored gives for the saved path and is_ringtone must be the default
		// ringtone, while the notification tone stays unset.
		Uri stored = Host.stored(RINGTONE.getPath(), "is_ringtone");
		assertNotNull(stored);
		assertEquals(stored, defaultUri(list, RingtoneManager.TYPE_RINGTONE));
		assertNull(defaultUri(list, RingtoneManager.TYPE_NOTIFICATION));
	}

	@Test
	public void aDownloadCutShortKeepsNoFileAndSetsNothing() throws Exception {
		ListActivity list = ListActivityTest.openList();
		View row = firstRow(list);
		phone.server.stop();
		phone.server = null;
		try (ServerSocket server = new ServerSocket(80, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket client = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
					// Skips the request line and headers, up to the blank line that ends them.
					while (!request.readLine().isEmpty()) {
					}
					// Sends a chunked 200 carrying only a first chunk of 0x64 = 100 bytes. The
					// socket then closes, so the body ends without the closing zero-length chunk.
					String firstChunk = "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\n" + "x".repeat(100) + "\r\n";
					client.getOutputStream().write(firstChunk.getBytes(StandardCharsets.US_ASCII));
				} catch (IOException e) {
					throw new AssertionError(e);
				}
			}).start();
			row.findViewById(R.id.btn_listen).performClick();
			Host.click(Host.latestDialog(), R.id.btn_set);
			Dialog progress = Host.latestDialog();
			// The job must end with the progress dialog gone and no partial file left behind.
			Host.waitUntil("the broken download's end", () -> !progress.isShowing() && !RINGTONE.exists());
		}
		// Runs any queued main-thread work first, so a late step cannot set a ringtone after this
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(defaultUri(list, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void soundAlreadyInNotificationsBecomesTheRingtoneDirectly() throws Exception {
		ListActivity list = ListActivityTest.openList();
		// Puts a three-byte file at the path where the down button saves this sound.
		Files.write(NOTI.toPath(), new byte[] {1, 2, 3});
		View row = firstRow(list);
		row.findViewById(R.id.btn_listen).performClick();
		Host.click(Host.latestDialog(), R.id.btn_set);
		// The toast is read right after Set with no wait, so this path finishes at once, without a
		// download.
		assertEquals(list.getString(R.string.already_set_bell), ShadowToast.getTextOfLatestToast());
		assertFalse(RINGTONE.exists());
		Uri ringtone = defaultUri(list, RingtoneManager.TYPE_RINGTONE);
		// The ringtone now points at the existing entry, titled Alrimee(Siren), and no copy was
		// made in Ringtones.
		assertEquals("Alrimee(Siren)", RingtoneManager.getRingtone(list, ringtone).getTitle(list));
	}

	@Test
	public void downButtonSetsTheSmsToneWhenNewAndWhenAlreadySaved() {
		ListActivity list = ListActivityTest.openList();
		View row = firstRow(list);
		set(list, row, R.id.btn_down, "Set The SMS Tone?", R.string.already_set_noti);
		assertTrue(NOTI.length() > 0);
		assertFalse(RINGTONE.exists());
		Uri stored = Host.stored(NOTI.getPath(), "is_notification");
		assertNotNull(stored);
		assertEquals(stored, defaultUri(list, RingtoneManager.TYPE_NOTIFICATION));
		assertNull(defaultUri(list, RingtoneManager.TYPE_RINGTONE));

		set(list, row, R.id.btn_down, "Set The SMS Tone?", R.string.already_set_noti);
		assertEquals(stored, Host.stored(NOTI.getPath(), "is_notification"));
		assertEquals(stored, defaultUri(list, RingtoneManager.TYPE_NOTIFICATION));
	}
}
