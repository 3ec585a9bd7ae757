package com.github.zalratec.core.model.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes DocumentBean rows of the DOCUMENT_BEAN table.
 */
public class DocumentBeanDao {

    public static final String TABLENAME = "DOCUMENT_BEAN";

    public static class Property {
        public final String columnName;

        Property(String columnName) {
            this.columnName = columnName;
        }
    }

    public static class Properties {
        public static final Property Id = new Property("_id");
        public static final Property Path = new Property("PATH");
    }

    private final SQLiteDatabase db;

    DocumentBeanDao(SQLiteDatabase db) {
        this.db = db;
    }

    static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated call harmless. queryRaw reads the columns by position, so
        // their order is fixed here.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENAME + " (" +
                Properties.Id.columnName + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                Properties.Path.columnName + " TEXT)");
    }

    /**
     * where is the SQL after the table name (e.g. "where PATH = ?"); its ? marks are bound to
     * selectionArgs.
     */
    public List<DocumentBean> queryRaw(String where, String... selectionArgs) {
        List<DocumentBean> beans = new ArrayList<>();
        // The table is aliased T, so a where clause may qualify columns as T.PATH. The select
        // order must match getLong(0) and getString(1) below.
        Cursor cursor = db.rawQuery("SELECT " + Properties.Id.columnName + ", " + Properties.Path.columnName
                + " FROM " + TABLENAME + " T " + where, selectionArgs);
        try {
            while (cursor.moveToNext()) {
                DocumentBean bean = new DocumentBean();
                bean.setId(cursor.getLong(0));
                bean.setPath(cursor.getString(1));
                beans.add(bean);
            }
        } finally {
            // The cursor is closed in finally, so a failing read does not leave it open.
            cursor.close();
        }
        return beans;
    }

    /**
     * Writes the bean over the row of its id.
     */
    public void insertOrReplace(DocumentBean bean) {
        ContentValues values = new ContentValues();
        values.put(Properties.Id.columnName, bean.getId());
        values.put(Properties.Path.columnName, bean.getPath());
        // CONFLICT_REPLACE deletes any row with the same id and inserts this one. With a null id,
        // a new row is added.
        db.insertWithOnConflict(TABLENAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(DocumentBean bean) {
        db.delete(TABLENAME, Properties.Id.columnName + " = ?", new String[]{String.valueOf(bean.getId())});
    }
}
