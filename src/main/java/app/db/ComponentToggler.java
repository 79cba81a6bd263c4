/*
 * Keeps one SQLite table of package names with an integer lock status, shared through the single
 * helper from getInstance. getLockedApps reads the packages whose status is 1. setLockState writes
 * a status whether or not the row exists, while addApp only seeds a row and leaves a stored status
 * alone. Those three methods are synchronized on the one instance, so calls from different threads
 * run one at a time.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;

/**
 * The locked apps: one status per package name, 1 locked and 0 unlocked.
 */
public class ComponentToggler extends SQLiteOpenHelper {

    private static final String dbName = "LockedAppsDb";
    private static final String tableName = "lockedApps";
    private static final String packColumn = "packname";
    private static final String statusColumn = "status";
    /**
     * Set once by getInstance and reused afterwards; it is built from the application context, so
     * the shared helper keeps no activity context.
     */
    private static ComponentToggler instance = null;

    private ComponentToggler(Context context) {
        super(context, dbName, null, 1);
    }

    public static synchronized ComponentToggler getInstance(Context context) {
        if (instance == null) {
            instance = new ComponentToggler(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The unique package column lets addApp's CONFLICT_IGNORE skip a package already stored,
        // and it keeps setLockState's update-then-insert from making duplicate rows.
        db.execSQL("create table " + tableName + " (id integer primary key," + packColumn + " text not null unique," + statusColumn + " integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and every stored status with it.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }

    /** The packages stored as locked; a new set the caller may change. */
    public synchronized HashSet<String> getLockedApps() {
        HashSet<String> locked = new HashSet<>();
        // The status is matched as the string "1"; SQLite gives the parameter the integer column's
        // affinity when comparing, so only rows with status 1 come back.
        Cursor cursor = getReadableDatabase().query(tableName, new String[]{packColumn}, statusColumn + "=?", new String[]{"1"}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                locked.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return locked;
    }

    /** Stores the state, adding the package when it is not there yet. */
    public synchronized void setLockState(String packageName, int state) {
        ContentValues values = new ContentValues();
        values.put(packColumn, packageName);
        values.put(statusColumn, state);
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows changed; zero means the package is not stored yet, so
        // the same values are inserted.
        if (db.update(tableName, values, packColumn + "=?", new String[]{packageName}) == 0) {
            db.insert(tableName, null, values);
        }
    }

    /** Adds the package with this state unless it is stored already; a stored state is kept. */
    public synchronized void addApp(String packageName, int state) {
        ContentValues values = new ContentValues();
        values.put(packColumn, packageName);
        values.put(statusColumn, state);
        getWritableDatabase().insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Not synchronized itself; the locking happens in setLockState.
     */
    public void updatePackageState(String packageName, int state) {
        setLockState(packageName, state);
    }
}
