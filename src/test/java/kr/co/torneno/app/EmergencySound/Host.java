/*
 * Shared JUnit helpers for the Robolectric tests. A rule prepares the device before each test and
 * stops the test server after it. A polling wait advances the paused main looper between checks,
 * and there are media store lookups and small dialog accessors used across the test classes.
 */
package kr.co.torneno.app.EmergencySound;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import appserver.AppServer;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: waiting on the paused main looper while the app's threads work. */
final class Host {

	/** The phone's stand-ins, empty sound folders and, when asked, the server's replacement. */
	static final class Phone extends ExternalResource {
		private final boolean withServer;
		AppServer server;

		Phone(boolean withServer) {
			this.withServer = withServer;
		}

		@Override
		protected void before() {
			// Each test starts with empty Ringtones and Notifications folders. listFiles returns
			// null when a folder does not exist yet, and that counts as empty.
			for (String folder : new String[] {"Ringtones", "Notifications"}) {
				File[] files = new File("/sdcard/Alrimee/" + folder).listFiles();
				for (File file : files == null ? new File[0] : files) {
					file.delete();
				}
			}
			phone.Phone.install(RuntimeEnvironment.getApplication());
			if (withServer) {
				server = AppServer.start();
			}
		}

		@Override
		protected void after() {
			// Tests may stop the server themselves and set the field to null, or start one when
			// the rule was built without it, so after stops whatever is there at the end.
			if (server != null) {
				server.stop();
			}
		}
	}

	static void waitUntil(String what, BooleanSupplier condition) {
		// The limit is 20 seconds of wall-clock time. Each round moves the main looper clock 100
		// ms, running any posted work, then checks the condition, then sleeps 20 ms so background
		// threads can progress.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until no dialog shows, as when every list's pending pages have arrived. */
	static void waitForDialogs(String what) {
		// Dismissed dialogs stay in the shown list, so only isShowing counts. If no dialog was
		// ever shown, this passes at once.
		waitUntil(what, () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	/** The media store's row for a file with the given flag set (is_ringtone...), or null. */
	static Uri stored(String path, String flag) {
		Uri table = Uri.parse("content://media/external/audio/media");
		// The flag name is spliced into the selection and the path is bound as an argument. A
		// match gives the table URI with the row's _id appended, so id 7 becomes
		// .../audio/media/7.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table,
				new String[] {"_id"}, "_data=? AND " + flag + "=1", new String[] {path}, null)) {
			return c.moveToFirst() ? ContentUris.withAppendedId(table, c.getLong(0)) : null;
		}
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static boolean showing(Dialog dialog, String text, int id) {
		return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
				&& text.equals(text(dialog, id));
	}

	static void click(Dialog dialog, int id) {
		View view = dialog.findViewById(id);
		view.performClick();
		// Idling runs the work the click posted to the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
