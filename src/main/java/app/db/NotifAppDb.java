/*
 * Keeps an integer status for each package in one SQLite table, one row per package name, behind a
 * process-wide singleton helper. Callers write through setLockState, which tries an insert and
 * then always runs an update, so new and existing packages end up with the same stored status.
 * getEnabledPackages reads back the names whose status is 1.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;

public class NotifAppDb extends SQLiteOpenHelper {

    private static String dbName = "NotifDb";
    private static String tableName = "tableApps";
    private static String packColumn = "packname";
    private static String statusColumn = "status";
    private static NotifAppDb instance = null;

    public NotifAppDb(Context context) {
        super(context, dbName, null, 1);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper. The application context
     * is kept so the singleton does not hold on to an Activity.
     */
    public static synchronized NotifAppDb getInstance(Context context) {
        if (instance == null) {
            instance = new NotifAppDb(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + tableName + " (id integer primary key," + packColumn + " text not null unique," + statusColumn + " integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so every stored status is lost.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }

    public HashSet<String> getEnabledPackages() {
        SQLiteDatabase db;
        HashSet<String> hashSet = new HashSet<>();
        Cursor cursor = null;
        db = getReadableDatabase();
        try {
            // Passing null columns selects id, packname and status in table order, which is why
            // index 1 below reads the package name.
            cursor = db.query(tableName, null, statusColumn + "=?", new String[]{Integer.toString(1)}, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    hashSet.add(cursor.getString(1));
                    cursor.moveToNext();
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return hashSet;
        } catch (Exception e) {
            return hashSet;
        } finally {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        }
    }


    public boolean insertApp(String packageName, int status) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(packColumn, packageName);
            values.put(statusColumn, status);
            // A package already in the table breaks the unique constraint and throws; the catch
            // swallows that, so true is returned either way.
            db.insertOrThrow(tableName, null, values);
        } catch (Exception e) {
        }
        return true;
    }

    public boolean updateApp(String packageName, int status) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(packColumn, packageName);
        values.put(statusColumn, status);
        // packname is unique, so at most one row matches; with no row nothing is written and true
        // is still returned.
        db.update(tableName, values, packColumn + "=? ", new String[]{packageName});
        return true;
    }

    /**
     * Stores the status, adding the package when it has no row yet.
     */
    public void setLockState(String packageName, int status) {
        insertApp(packageName, status);
        updateApp(packageName, status);
    }
}
