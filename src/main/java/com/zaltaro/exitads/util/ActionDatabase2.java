/*
 * Keeps per-id counts of views, clicks and downloads in a SQLite table named action, with one
 * database file per caller-supplied version. insertRecord adds a row with one view or raises the
 * view count of an existing row, and incrementClick and incrementDownload hand the same
 * read-then-update step to a new thread. Each count change ends in updateColumns, which writes the
 * values and closes the helper, so each method opens its own connection and leaves the helper
 * closed.
 */
package com.zaltaro.exitads.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltaro.exitads.net.ActionRecord;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ActionDatabase2 extends SQLiteOpenHelper {

    /**
     * Caller-supplied version; it picks the database file through the name and is appended to
     * every row that getAllData emits.
     */
    public int version;
    public Context context;

    /**
     * Built from StringTable characters when the class loads; getInstance appends the version, so
     * version 3 opens the file named by this prefix followed by 3.
     */
    public static final String DB_NAME_PREFIX = ""
            + StringTable.CHAR_TABLE[51]
            + StringTable.CHAR_TABLE[29]
            + StringTable.CHAR_TABLE[45]
            + StringTable.CHAR_TABLE[56]
            + StringTable.CHAR_TABLE[43]
            + StringTable.CHAR_TABLE[30]
            + StringTable.CHAR_TABLE[28]
            + StringTable.CHAR_TABLE[40]
            + StringTable.CHAR_TABLE[43]
            + StringTable.CHAR_TABLE[29]
            + StringTable.CHAR_TABLE[53]
            + StringTable.CHAR_TABLE[29]
            + StringTable.CHAR_TABLE[27];

    public static ActionDatabase2 getInstance(Context context, int version) {
        return open(context, DB_NAME_PREFIX + version, version);
    }

    public static ActionDatabase2 open(Context context, String name, int version) {
        // The schema version passed to SQLiteOpenHelper is always 1. customVersion is kept only in
        // the version field, so changing it selects another file rather than running onUpgrade.
        return new ActionDatabase2(context, name, 1, version);
    }

    private ActionDatabase2(Context context, String name, int dbVersion, int customVersion) {
        this(context, name, null, dbVersion, customVersion);
    }

    private ActionDatabase2(Context context, String name, SQLiteDatabase.CursorFactory factory,
                            int dbVersion, int customVersion) {
        super(context, name, factory, dbVersion);
        version = customVersion;
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("create a database");
        // id has no unique constraint, so one row per id holds only because insertOrIncrement
        // checks exists before inserting; the column must be written as dowload wherever it is
        // read or updated.
        db.execSQL("create table action(id TEXT,package TEXT,dowload int,view int,click int)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("upgrade a database" + oldVersion + " " + newVersion);

    }

    /**
     * Each value in cols is cast to Integer, so any other type throws ClassCastException; an id
     * with no row updates nothing, and the helper is closed before returning.
     */
    void updateColumns(String id, HashMap cols) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        Set<String> keySet = cols.keySet();
        Iterator<String> iter = keySet.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            key = key.trim();
            values.put(key, (Integer) cols.get(key));
        }
        int rows = db.update("action", values, "id=?", new String[]{id});
        Logger.info("-----------new update影响的行数------------" + rows);

        close();
    }

    /**
     * Returns -1 when an existing row was incremented, otherwise the row id from insert; a new row
     * starts with view 1 and zero downloads and clicks.
     */
    private long insertOrIncrement(ActionRecord record) {
        long rowID = -1;
        if (exists(record.id)) {
            incrementView(record.id);
        } else {

            ContentValues values = new ContentValues();
            values.put("id", record.id);
            values.put("package", record.packageName);
            values.put("dowload", 0);
            values.put("view", 1);
            values.put("click", 0);
            rowID = getWritableDatabase().insert("action", null,
                    values);
            close();
        }
        return rowID;
    }

    /**
     * Reads the current view count and writes it back plus one, so 4 becomes 5; with no row for id
     * the cursor is empty and nothing changes.
     */
    private void incrementView(String id) {

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("action", new String[]{"id", "view"},
                "id=?", new String[]{id}, null, null, null);

        if (cursor.moveToNext()) {
            int v = cursor.getInt(cursor.getColumnIndex("view"));
            HashMap cols = new HashMap();

            cols.put("view", v + 1);
            updateColumns(id, cols);
        }
        cursor.close();

    }

    /**
     * Each row becomes id,view,click,dowload,version followed by @, so id a with 2 views, 1 click,
     * 0 downloads and version 5 gives a,2,1,0,5@; an empty table yields an empty string.
     */
    public String getAllData() {

        StringBuffer buffer = new StringBuffer();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("action", null, null, null, null,
                null, null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String view = cursor.getString(cursor.getColumnIndex("view"));
            String click = cursor.getString(cursor.getColumnIndex("click"));
            String download = cursor
                    .getString(cursor.getColumnIndex("dowload"));
            buffer.append(id).append(","); // id
            buffer.append(view).append(","); // view
            buffer.append(click).append(","); // click
            buffer.append(download).append(",");
            buffer.append(version).append("@");
        }
        Logger.info(version + " new getAllData:" + buffer.toString());
        cursor.close();

        close();

        return buffer.toString();
    }

    public void insertRecord(ActionRecord record) {

        Logger.info("NewDatabaseHelper.insertRecord()" + version + " "
                + insertOrIncrement(record));
    }

    public boolean exists(String id) {

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db
                .rawQuery("SELECT id FROM action WHERE id=?",
                        new String[]{id});
        // Only id is selected, so the package column index is -1 and the log branch does not run;
        // a matching row returns true when its id is not null.
        if (cursor.moveToNext()) {
            String _id = cursor.getString(cursor.getColumnIndex("id"));
            int packageIndex = cursor.getColumnIndex("package");
            if (packageIndex > -1) {
                String packageName = cursor.getString(packageIndex);
                Logger.info("NewDatabaseHelper.find(new )" + packageName);
            }
            cursor.close();
            db.close();
            return (_id != null);
        }
        cursor.close();
        close();
        return false;
    }

    /**
     * DROP TABLE throws SQLException if the table is missing; the create statement must match the
     * one in onCreate.
     */
    public void resetTable() {

        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE action");
        db.execSQL("create table action(id TEXT,package TEXT,dowload int,view int,click int)");
        close();
    }

    /**
     * Returns at once; the count changes later on a ClickCountThread, and the caller is not told
     * whether a row was found.
     */
    public void incrementClick(String id) {
        new ClickCountThread(this, id).start();
    }

    public void incrementDownload(String id) {
        new DownloadCountThread(this, id).start();
    }

}
