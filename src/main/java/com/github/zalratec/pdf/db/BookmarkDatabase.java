package com.github.zalratec.pdf.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds one BOOKMARK table; the version number tells the helper when onUpgrade must run.
 */
public class BookmarkDatabase extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "BOOKMARK";
    public static final String ID = "ID_BOOKMARK";
    public static final String FILE_NAME = "FILE_NAME_BOOKMARK";
    public static final String FILE_PATH = "FILE_PATH_BOOKMARK";
    public static final String NUM_PAGE = "NUM_PAGE_BOOKMARK";
    public static final String NAME_PAGE = "NAME_PAGE_BOOKMARK";
    public static final String CREATE_TIME = "CREATE_TIME";

    public static final String DB_Name = "reader_v2_bookmark_db";
    public static final int DB_VERSION = 1;

    public BookmarkDatabase(Context context) {
        super(context, DB_Name, null, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // AUTOINCREMENT never reuses ids from deleted rows, so an id saved elsewhere can't later
        // refer to a different bookmark. CREATE_TIME is stored as an integer and read back with
        // getLong.
        String sql = "CREATE TABLE " + TABLE_NAME + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT , " + FILE_NAME + " TEXT," +
                FILE_PATH + " TEXT," +
                NUM_PAGE + " INTEGER," +
                NAME_PAGE + " TEXT," +
                CREATE_TIME + " INTEGER);";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onUpgrade drops the table and creates it again empty, so the bookmarks are lost.
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
