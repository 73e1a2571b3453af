/*
 * Tests the saved-sounds screen on files written and media-scanned by the test itself, with no
 * server. The ringtone and notification defaults are pointed at two of those files. The test then
 * checks each folder's titles and default icons, that cancelling the question dialog keeps a file,
 * that delete removes both the file and its media store row, and that a rebound row drops its icon
 * when the default changes.
 */
package kr.co.torneno.app.EmergencySound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 12: the inventory of saved sounds. */
@RunWith(RobolectricTestRunner.class)
public class InventoryListActivityTest {

	@Rule
	public Host.Phone phone = new Host.Phone(false);

	/**
	 * Files are named with a number and underscore before the title, while rows show only the
	 * title, without prefix or extension.
	 */
	private static final String SIREN = "/sdcard/Alrimee/Ringtones/10001_Siren.mp3";
	private static final String FOG_HORN = "/sdcard/Alrimee/Ringtones/10007_FogHorn.mp3";
	private static final String SMOKE_ALARM = "/sdcard/Alrimee/Notifications/10011_SmokeAlarm.mp3";

	/** Saves and scans the files as the app's downloads leave them. */
	private static Map<String, Uri> saved(String... paths) throws Exception {
		// A concurrent map, since the scan callbacks fill it while the wait loop reads its size.
		Map<String, Uri> uris = new ConcurrentHashMap<>();
		for (String path : paths) {
			new File(path).getParentFile().mkdirs();
			Files.write(new File(path).toPath(), new byte[] {1, 2, 3});
		}
		// A one-element array lets the client callback reach the connection it is passed to.
		MediaScannerConnection[] scanner = new MediaScannerConnection[1];
		scanner[0] = new MediaScannerConnection(RuntimeEnvironment.getApplication(),
				new MediaScannerConnection.MediaScannerConnectionClient() {
					public void onMediaScannerConnected() {
						for (String path : paths) {
							scanner[0].scanFile(path, "mp3");
						}
					}

					public void onScanCompleted(String path, Uri uri) {
						uris.put(path, uri);
					}
				});
		scanner[0].connect();
		// Returns once every path has reported its media store URI.
		Host.waitUntil("the scans", () -> uris.size() == paths.length);
		return uris;
	}

	/** Title of each row, and whether its default icon shows. */
	private static Map<String, Boolean> rows(ListView lv, int icon) {
		// Keyed by title and sorted, so two rows with the same title would collapse into one
		// entry.
		Map<String, Boolean> rows = new TreeMap<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			rows.put(((TextView) row.findViewById(R.id.tv_song)).getText().toString(),
					row.findViewById(icon).getVisibility() == View.VISIBLE);
		}
		return rows;
	}

	private static Dialog askAbout(ListView lv, String title) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (title.equals(((TextView) row.findViewById(R.id.tv_song)).getText().toString())) {
				// The click passes the position as the id too, and the dialog it opens is the
				// latest one.
				lv.performItemClick(row, i, i);
				return Host.latestDialog();
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void listsSavedSoundsMarksTheDefaultSwitchesFoldersAndDeletes() throws Exception {
		Map<String, Uri> uris = saved(SIREN, FOG_HORN, SMOKE_ALARM);
		RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(),
				RingtoneManager.TYPE_RINGTONE, uris.get(SIREN));
		RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(),
				RingtoneManager.TYPE_NOTIFICATION, uris.get(SMOKE_ALARM));

		InventoryListActivity inventory = Robolectric.buildActivity(InventoryListActivity.class).setup().get();
		ListView lv = (ListView) inventory.findViewById(R.id.lv_inven);
		// The Ringtones folder is listed first. Only Siren, the default ringtone, shows the bell,
		// and the notification file is absent.
		assertEquals(Map.of("FogHorn", false, "Siren", true), rows(lv, R.id.iv_bell));

		// Switching folders shows a loading dialog until the Notifications list is in, where
		// SmokeAlarm carries the alarm icon.
		inventory.findViewById(R.id.btn_noti_list).performClick();
		Dialog loading = Host.latestDialog();
		assertTrue(loading.isShowing());
		Host.waitUntil("the Notifications list", () -> !loading.isShowing());
		assertEquals(Map.of("SmokeAlarm", true), rows(lv, R.id.iv_alarm));

		inventory.findViewById(R.id.btn_bell_list).performClick();
		Host.waitUntil("the Ringtones list", () -> !Host.latestDialog().isShowing());
		// Cancel leaves the file and both rows. Delete then removes the file and its is_ringtone
		// media store row, while Siren's row stays.
		Host.click(askAbout(lv, "FogHorn"), R.id.btn_cancel2);
		assertTrue(new File(FOG_HORN).exists());
		assertEquals(2, lv.getAdapter().getCount());

		Host.click(askAbout(lv, "FogHorn"), R.id.btn_del);
		assertFalse(new File(FOG_HORN).exists());
		assertNull(Host.stored(FOG_HORN, "is_ringtone"));
		assertNotNull(Host.stored(SIREN, "is_ringtone"));
		assertEquals(Map.of("Siren", true), rows(lv, R.id.iv_bell));

		// Siren's row view is kept, the default ringtone is pointed at a new file in the
		// Notifications folder, and the same view is rebound. The bell must turn INVISIBLE, which
		// shows that binding resets the icon.
		View siren = lv.getAdapter().getView(0, null, lv);
		Uri shortTitled = saved("/sdcard/Alrimee/Notifications/Bell.mp3").values().iterator().next();
		RingtoneManager.setActualDefaultRingtoneUri(inventory, RingtoneManager.TYPE_RINGTONE, shortTitled);
		lv.getAdapter().getView(0, siren, lv);
		assertEquals(View.INVISIBLE, siren.findViewById(R.id.iv_bell).getVisibility());
	}
}
