/*
 * Keeps hidden-file records in SQLite, one row per hidden name with the folder it came from,
 * shared through getInstance. addRecord writes or overwrites a row, getOriginalPath looks the
 * folder up when the file is restored, and removeRecord drops the row afterwards.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Remembers, for each hidden file name, the folder it was hidden from, so it can be unhidden
 * there again. Names are unique: hiding a file under a name already known replaces its folder.
 */
public class FileRecordStore extends SQLiteOpenHelper {

    private static String dbName = "FileRecordDb";
    private static String tableName = "records";
    private static String nameColumn = "name";
    private static String folderColumn = "folder";
    private static FileRecordStore instance = null;

    public FileRecordStore(Context context) {
        super(context, dbName, null, 1);
    }

    public static synchronized FileRecordStore getInstance(Context context) {
        if (instance == null) {
            instance = new FileRecordStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The unique name column makes CONFLICT_REPLACE in addRecord delete the old row and insert
        // a new one, so a repeated name gets a new id and the latest folder.
        db.execSQL("create table " + tableName + " (id integer primary key," + nameColumn + " text not null unique," + folderColumn + " text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards every record, and with them the way back to each hidden file's
        // folder.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }

    public void addRecord(String hiddenName, String originalFolder) {
        ContentValues values = new ContentValues();
        values.put(nameColumn, hiddenName);
        values.put(folderColumn, originalFolder);
        getWritableDatabase().insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeRecord(String hiddenName) {
        // Deleting a name that has no row changes nothing and raises no error.
        getWritableDatabase().delete(tableName, nameColumn + "=?", new String[]{hiddenName});
    }

    /**
     * The folder the file was hidden from, or null when it is not known.
     */
    public String getOriginalPath(String hiddenName) {
        Cursor cursor = getReadableDatabase().query(tableName, new String[]{folderColumn}, nameColumn + "=?", new String[]{hiddenName}, null, null, null);
        try {
            // Names are unique, so the first row is the only one; an empty cursor gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
