/*
 * A stand-in for the phone's media store (authority "media"), which the Robolectric host lacks.
 * It keeps the audio tables of both volumes, content://media/internal/audio/media and
 * content://media/external/audio/media (any volume other than "internal" counts as external),
 * in an in-memory SQLite database, and answers what the app, RingtoneManager, Ringtone and
 * MediaScannerConnection ask of them on SDK 35:
 * - query, insert, update, delete on a table uri or a row uri (.../<id>); projection, selection
 *   and sort order go to SQLite as given (RingtoneManager asks for _id, title, title, title_key
 *   and puts the volume uri in place of the second title itself);
 * - getType: the row's mime type (RingtoneManager.setActualDefaultRingtoneUri ignores a uri that
 *   is not audio/*) or the dir type for a table;
 * - call("scan_file", path): enters the file in the external table the way a phone's scanner
 *   does (ringtone under a Ringtones folder, notification under Notifications, alarm under
 *   Alarms, else music; titled by its file name without extension; one row per file) and
 *   answers its row uri under Intent.EXTRA_STREAM, or null when there is no such file.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    public static final String SCAN_FILE = "scan_file";
    public static final String DIR_TYPE = "vnd.android.cursor.dir/audio";
    public static final String MP3 = "audio/mpeg";
    private static final List<String> VOLUMES = Arrays.asList("internal", "external");
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
            + " _display_name TEXT, title TEXT, title_key TEXT, _size INTEGER, mime_type TEXT,"
            + " duration INTEGER, is_ringtone INTEGER NOT NULL DEFAULT 0,"
            + " is_notification INTEGER NOT NULL DEFAULT 0, is_alarm INTEGER NOT NULL DEFAULT 0,"
            + " is_music INTEGER NOT NULL DEFAULT 0)";

    private SQLiteOpenHelper db;

    @Override
    public boolean onCreate() {
        // Nothing outlives this provider, unlike a phone's media store, which keeps its rows on
        // disk.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) { // null name: in memory
            @Override
            public void onCreate(SQLiteDatabase d) {
                for (String volume : VOLUMES) d.execSQL("CREATE TABLE " + volume + COLUMNS);
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int from, int to) {}
        };
        return true;
    }

    /** content://media/<volume>/audio/media, the table uri of a volume. */
    public static Uri tableUri(String volume) {
        return Uri.parse("content://" + AUTHORITY + "/" + volume + "/audio/media");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args,
            String sortOrder) {
        return db.getReadableDatabase().query(volume(uri), projection, where(uri, selection), args,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        volume(uri); // throws for a uri that is not an audio table or row
        if (rowId(uri) < 0) return DIR_TYPE;
        try (Cursor c = query(uri, new String[] {"mime_type"}, null, null, null)) {
            return !c.moveToFirst() ? null : c.isNull(0) ? MP3 : c.getString(0);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = completed(new ContentValues(values));
        long id = db.getWritableDatabase().insertOrThrow(volume(uri), null, row);
        return ContentUris.withAppendedId(tableUri(volume(uri)), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        ContentValues row = new ContentValues(values);
        if (row.containsKey("title") && !row.containsKey("title_key")) {
            row.put("title_key", key(row.getAsString("title")));
        }
        return db.getWritableDatabase().update(volume(uri), row, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.getWritableDatabase().delete(volume(uri), where(uri, selection), args);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!SCAN_FILE.equals(method)) return super.call(method, arg, extras);
        Bundle result = new Bundle();
        File file = new File(arg);
        if (!file.isFile()) return result;
        String path = file.getAbsolutePath();
        String name = file.getName();
        ContentValues row = new ContentValues();
        row.put("_data", path);
        row.put("_display_name", name);
        row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put("_size", file.length());
        row.put("mime_type", MP3); // the app scans only .mp3 files
        row.put("is_ringtone", path.contains("/Ringtones/"));
        row.put("is_notification", path.contains("/Notifications/"));
        row.put("is_alarm", path.contains("/Alarms/"));
        row.put("is_music", !path.matches(".*/(Ringtones|Notifications|Alarms)/.*"));
        Uri table = tableUri("external");
        Uri uri;
        try (Cursor c = query(table, new String[] {"_id"}, "_data=?", new String[] {path}, null)) {
            uri = c.moveToFirst() ? ContentUris.withAppendedId(table, c.getLong(0)) : null;
        }
        if (uri == null) uri = insert(table, row);
        else update(uri, row, null, null);
        result.putParcelable(Intent.EXTRA_STREAM, uri);
        return result;
    }

    /** Fills what a phone's media store derives itself: title, title_key, display name. */
    private static ContentValues completed(ContentValues row) {
        String data = row.getAsString("_data");
        if (data != null && !row.containsKey("_display_name")) {
            row.put("_display_name", new File(data).getName());
        }
        if (!row.containsKey("title")) row.put("title", row.getAsString("_display_name"));
        if (!row.containsKey("title_key")) row.put("title_key", key(row.getAsString("title")));
        return row;
    }

    private static String key(String title) {
        // title_key here is the lowercased title, while the real store builds it with
        // MediaStore.Audio.keyFor, so keys and title_key sort order can differ.
        return title == null ? null : title.toLowerCase(Locale.ROOT);
    }

    /** The table: "internal" or "external", from content://media/<volume>/audio/media[/<id>]. */
    private static String volume(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.size() < 3 || s.size() > 4 || !s.get(1).equals("audio")
                || !s.get(2).equals("media")) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return s.get(0).equals("internal") ? "internal" : "external";
    }

    private static long rowId(Uri uri) {
        return uri.getPathSegments().size() == 4 ? ContentUris.parseId(uri) : -1;
    }

    private static String where(Uri uri, String selection) {
        long id = rowId(uri);
        if (id < 0) return selection;
        String byId = "_id=" + id;
        return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
    }
}
