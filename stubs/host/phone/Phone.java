/*
 * A stand-in for the phone's services on the Robolectric host. install(app), once per test (the
 * host resets all of it between tests), sets up what the app needs from the phone:
 * - the media store: MediaStoreProvider under authority "media" (MediaScannerConnection,
 *   RingtoneManager and Ringtone use it; Settings.System, where RingtoneManager keeps the default
 *   sounds, needs nothing more on the host);
 * - a line number, LINE1_NUMBER (the host hands every context the same TelephonyManager);
 * - a media player that can play every data source it is given: LENGTH_MS long, prepared at once;
 * - the permissions the app's manifest asks for, granted.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

public final class Phone {
    public static final String LINE1_NUMBER = "01012345678";
    public static final int LENGTH_MS = 3000;

    private Phone() {}

    /** Sets the phone up; returns its media store. */
    public static MediaStoreProvider install(Application app) {
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class,
                MediaStoreProvider.AUTHORITY);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(LINE1_NUMBER);
        // Every source is LENGTH_MS long and prepares with no delay, whatever the file holds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(LENGTH_MS, 0));
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                shadowOf(app).grantPermissions(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return store;
    }
}
