package com.github.zalratec.core.model.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.github.zalratec.core.model.entity.DaoSession;

/**
 * Opens the reader core's database once per process and hands out its DaoSession.
 */
public class DatabaseManager {

    private static final String DB_NAME = "pdf_reader_core_db";
    private static final int DB_VERSION = 1;

    private static DatabaseManager instance;

    private DaoSession daoSession;

    /**
     * Synchronized, so two threads cannot each create an instance.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public boolean isInitialized() {
        return daoSession != null;
    }

    /**
     * getDaoSession returns null until this runs, which isInitialized reports. Calling it again
     * replaces the session.
     */
    public void init(Context context) {
        // The application context keeps the helper from holding on to an activity.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                DaoSession.createAllTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // On first use this creates the database file and runs onCreate, on the calling thread.
        daoSession = new DaoSession(helper.getWritableDatabase());
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
