/*
 * Stores captured picture records (file path, time text, app name) in a SQLite table keyed by
 * unique path, through a singleton helper. loadPictures turns every row into a FileInfo,
 * deletePath removes one by path, and insertPath adds one and then tells the single registered
 * PathListener, if any, so a view can update without reloading everything.
 */
package app.db;

import app.gallery.FileInfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import bellatro.lockapps.PathListener;

public class PictureDb extends SQLiteOpenHelper {
    private static final String tableName = "pictures";
    private static PictureDb instance = null;
    private final String pathColumn = "filePath";
    private final String timeColumn = "fileTime";
    private final String appNameColumn = "appName";
    private PathListener listener;

    public PictureDb(Context context) {
        super(context, "dbSelfie", null, 1);
    }

    /**
     * Synchronized lazy singleton built on the application context. The listener lives on this
     * shared instance, so whoever set it last receives every insert.
     */
    public static synchronized PictureDb getInstance(Context context) {
        if (instance == null) {
            instance = new PictureDb(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table pictures (id integer primary key," + this.pathColumn + " text not null unique," + this.timeColumn + " text not null," + this.appNameColumn + " text not null)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the table and every record in it.
        db.execSQL("DROP TABLE IF EXISTS pictures");
        onCreate(db);
    }

    public ArrayList<FileInfo> loadPictures() {
        ArrayList<FileInfo> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from pictures", new String[0]);
            // On an empty table moveToFirst finds no row and isAfterLast is already true, so the
            // loop is skipped and an empty list comes back.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Columns are looked up by name, so their order in the table does not matter;
                // FileInfo receives path, time and app name in that order.
                list.add(new FileInfo(cursor.getString(cursor.getColumnIndex(this.pathColumn)), cursor.getString(cursor.getColumnIndex(this.timeColumn)), cursor.getString(cursor.getColumnIndex(this.appNameColumn))));
                cursor.moveToNext();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return list;
        } catch (Exception e) {
            // A failure part way through returns the records read up to that point.
            return list;
        } finally {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        }
    }

    public void setListener(PathListener listener) {
        this.listener = listener;
    }

    public boolean deletePath(String path) {
        // Returns true whether or not a row with that path existed.
        getWritableDatabase().delete("pictures", "filePath=?", new String[]{path});
        return true;
    }

    public boolean insertPath(String path, String date, String appName) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(this.timeColumn, date);
        values.put(this.pathColumn, path);
        values.put(this.appNameColumn, appName);
        // insert returns -1 instead of throwing when it fails, such as on a duplicate path. Then
        // the listener is not told and false is returned.
        long row = db.insert("pictures", null, values);
        Log.e("123456", "insertPath: " + row);
        if (listener != null && row != -1) {
            listener.onPathInserted(path, date, appName);
        }
        return row != -1;
    }
}
