/*
 * Keeps browsing history, home-screen bookmarks and download records in one SQLite database of
 * three tables. History and bookmark rows get automatic ids and are found or deleted by url.
 * Download rows use the task's own id, and update writes them as an upsert. Download status codes
 * decide the queries: 4 means complete, and 2, 5 or 7 mean still working. The single shared helper
 * is built on the application context, and its public methods share one lock, so calls from
 * download threads and the UI run one at a time.
 */
package ellanex.surfer.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import ellanex.surfer.model.DownloadTask;
import ellanex.surfer.model.Setting;
import ellanex.surfer.model.Shortcut;

/**
 * The browser's store: visited pages, home bookmarks and downloads. One instance per process;
 * the methods are synchronized because download threads write to it.
 */
public class DownloadDatabase extends SQLiteOpenHelper {
    /**
     * The one helper per process; it is created lazily in getInstance and never released.
     */
    private static DownloadDatabase instance;
    /**
     * Tile colours handed out when a bookmark is added without one.
     */
    private static final int[] TILE_COLORS = new int[]{0xff3d3d3d, 0xffcf0000, 0xff3b0186, 0xffde5833,
            0xff3b5998, 0xff0c8484, 0xff4285f4, 0xff2e7d32};

    private DownloadDatabase(Context context) {
        // The schema is at version 1, so onCreate builds every table and onUpgrade has nothing to
        // run.
        super(context, "browser.db", null, 1);
    }

    /**
     * Synchronized so that two threads calling it first cannot build two helpers; the application
     * context keeps the helper from holding an activity.
     */
    public static synchronized DownloadDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT)");
        db.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, icon_path TEXT, color INTEGER)");
        // The id here has no AUTOINCREMENT, so it comes from the caller (update stores the task's
        // id) and the same id can be written again.
        db.execSQL("CREATE TABLE downloads (id INTEGER PRIMARY KEY, url TEXT, file_name TEXT, directory TEXT, size INTEGER,"
                + " size_text TEXT, status INTEGER, progress INTEGER, speed TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // History, oldest first.

    public synchronized ArrayList<Setting> getHistory() {
        ArrayList<Setting> list = new ArrayList<>();
        // Ordering by the autoincrement id gives insertion order, oldest visit first.
        Cursor c = getReadableDatabase().query("history", new String[]{"title", "url"}, null, null, null, null, "id");
        while (c.moveToNext()) {
            list.add(new Setting(c.getString(0), c.getString(1)));
        }
        c.close();
        return list;
    }

    public synchronized void addHistory(String title, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        // There is no uniqueness check, so revisiting a url adds another row.
        getWritableDatabase().insert("history", null, values);
    }

    public synchronized void deleteHistory(String url) {
        // Removes every row with that url, not just the latest visit.
        getWritableDatabase().delete("history", "url = ?", new String[]{url});
    }

    public synchronized boolean clearHistory() {
        try {
            // A null where clause deletes all rows; any exception becomes a false result instead
            // of propagating.
            getWritableDatabase().delete("history", null, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Bookmarks, in insertion order.

    /**
     * Returns the tile colour stored with the new row (a picked one when color is 0), or 0 when
     * the row could not be stored.
     */
    public synchronized int addBookmark(String title, String url, String iconPath, int color) {
        SQLiteDatabase db = getWritableDatabase();
        if (color == 0) {
            // Rows are counted before the insert, so the colours cycle in order: with 10 bookmarks
            // already stored, 10 % 8 = 2 picks 0xff3b0186, and the first bookmark ever gets
            // 0xff3d3d3d.
            long count = android.database.DatabaseUtils.queryNumEntries(db, "bookmarks");
            color = TILE_COLORS[(int) (count % TILE_COLORS.length)];
        }
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("icon_path", iconPath);
        values.put("color", color);
        // insert returns -1 on failure, which becomes 0; a colour of 0 therefore means the row was
        // not stored.
        return db.insert("bookmarks", null, values) == -1 ? 0 : color;
    }

    public synchronized ArrayList<Shortcut> getBookmarks() {
        ArrayList<Shortcut> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query("bookmarks", new String[]{"title", "url", "icon_path", "color"},
                null, null, null, null, "id");
        while (c.moveToNext()) {
            Shortcut shortcut = new Shortcut();
            shortcut.setLabel(c.getString(0));
            shortcut.setIconUrl(c.getString(1));
            // A null icon path becomes "", so callers can test for an empty string instead of
            // null.
            shortcut.setFilePath(c.getString(2) == null ? "" : c.getString(2));
            shortcut.setColor(c.getInt(3));
            shortcut.setAddItem(false);
            list.add(shortcut);
        }
        c.close();
        return list;
    }

    public synchronized boolean isBookmarked(String url) {
        Cursor c = getReadableDatabase().query("bookmarks", new String[]{"id"}, "url = ?", new String[]{url},
                null, null, null);
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    public synchronized String getBookmarkIconPath(String url) {
        Cursor c = getReadableDatabase().query("bookmarks", new String[]{"icon_path"}, "url = ?", new String[]{url},
                null, null, null);
        // Gives "" when no row matches or the stored path is null; with duplicate urls, the first
        // row the cursor returns wins.
        String path = c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        c.close();
        return path;
    }

    /**
     * Removes the bookmark and returns its icon path ("" when it had none).
     */
    public synchronized String deleteBookmark(String url) {
        // The path is read before the delete, because afterwards the row is gone; the call
        // re-enters the same lock, which Java allows. Every bookmark with that url is removed.
        String path = getBookmarkIconPath(url);
        getWritableDatabase().delete("bookmarks", "url = ?", new String[]{url});
        return path;
    }

    public synchronized void setBookmarkColor(String url, int color) {
        ContentValues values = new ContentValues();
        values.put("color", color);
        getWritableDatabase().update("bookmarks", values, "url = ?", new String[]{url});
    }

    // Downloads.

    /**
     * unfinished true gives every download that is not complete (status 4), false the complete
     * ones.
     */
    public synchronized ArrayList<DownloadTask> getDownloads(boolean unfinished) {
        // Everything not marked complete counts as unfinished, including states the active query
        // leaves out.
        return queryDownloads(unfinished ? "status != 4" : "status = 4");
    }

    /**
     * Downloads still at work: downloading (2), waiting (5) or connecting (7). With running false,
     * every unfinished one.
     */
    public synchronized ArrayList<DownloadTask> getActiveDownloads(boolean running) {
        // Only 2, 5 and 7 count as running; every other unfinished status appears only when
        // running is false.
        return running ? queryDownloads("status IN (2, 5, 7)") : getDownloads(true);
    }

    /**
     * Not synchronized itself; every caller shown is a synchronized method, which already holds
     * the lock.
     */
    private ArrayList<DownloadTask> queryDownloads(String selection) {
        ArrayList<DownloadTask> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query("downloads", new String[]{"id", "url", "file_name", "directory",
                "size", "size_text", "status", "progress", "speed"}, selection, null, null, null, "id");
        while (c.moveToNext()) {
            DownloadTask task = new DownloadTask();
            task.setId(c.getInt(0));
            task.setUrl(c.getString(1));
            task.setFileName(c.getString(2));
            task.setDirectory(c.getString(3));
            task.setSize(c.getLong(4));
            task.setSizeText(c.getString(5));
            task.setStatus(c.getInt(6));
            task.setProgress(c.getInt(7));
            task.setSpeed(c.getString(8));
            list.add(task);
        }
        c.close();
        return list;
    }

    /**
     * Stores the task's current state under its id, adding the row when it is new.
     */
    public synchronized void update(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("id", task.getId());
        values.put("url", task.getUrl());
        values.put("file_name", task.getFileName());
        values.put("directory", task.getDirectory());
        values.put("size", task.getSize());
        values.put("size_text", task.getSizeText());
        values.put("status", task.getStatus());
        values.put("progress", task.getProgress());
        values.put("speed", task.getSpeed());
        // CONFLICT_REPLACE removes any existing row with this id and inserts the new values, so
        // each call writes every column, whether the row is new or not.
        getWritableDatabase().insertWithOnConflict("downloads", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteDownload(int id) {
        // Deleting an id that has no row changes nothing.
        getWritableDatabase().delete("downloads", "id = ?", new String[]{String.valueOf(id)});
    }
}
