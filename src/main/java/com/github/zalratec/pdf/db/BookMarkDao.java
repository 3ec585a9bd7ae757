package com.github.zalratec.pdf.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.github.zalratec.pdf.bean.Bookmark;
import com.github.zalratec.pdf.utils.Flog;

import java.util.ArrayList;

/**
 * open() must be called before any other method and close() after, since db stays null until
 * open().
 */
public class BookMarkDao {

    private static final String TAG = "BookMarkDao";

    private BookmarkDatabase database;
    private SQLiteDatabase db;

    public BookMarkDao(Context context) {
        database = new BookmarkDatabase(context);
    }

    public void open() {
        db = database.getWritableDatabase();
    }

    public void close() {
        db.close();
    }

    public boolean addBookmarkDB(Bookmark bookmark) {
        ContentValues values;
        values = new ContentValues();
        values.put(BookmarkDatabase.FILE_NAME, bookmark.getFileName());
        values.put(BookmarkDatabase.FILE_PATH, bookmark.getFilePath());
        values.put(BookmarkDatabase.NUM_PAGE, bookmark.getNumPage());
        values.put(BookmarkDatabase.NAME_PAGE, bookmark.getNamePage());
        values.put(BookmarkDatabase.CREATE_TIME, bookmark.getCreateTime());
        // insert returns the new row id, or -1 on failure, which gives false.
        return db.insert(BookmarkDatabase.TABLE_NAME, null, values) != -1;
    }


    public ArrayList<Bookmark> getBookmakDB() {
        ArrayList<Bookmark> bookmarks = new ArrayList<>();
        // Reads the whole table in storage order, with no sort.
        Cursor cursor = db.rawQuery("SELECT * FROM BOOKMARK", null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int idBookmark = cursor.getInt(cursor.getColumnIndex(BookmarkDatabase.ID));
            String fileNameBookmark = cursor.getString(cursor.getColumnIndex(BookmarkDatabase.FILE_NAME));
            String filePathBookmark = cursor.getString(cursor.getColumnIndex(BookmarkDatabase.FILE_PATH));
            int numPageBookmark = cursor.getInt(cursor.getColumnIndex(BookmarkDatabase.NUM_PAGE));
            String namePageBookmark = cursor.getString(cursor.getColumnIndex(BookmarkDatabase.NAME_PAGE));
            long bookmarkTime = cursor.getLong(cursor.getColumnIndex(BookmarkDatabase.CREATE_TIME));
            Bookmark bookmark = new Bookmark(idBookmark, fileNameBookmark, filePathBookmark, numPageBookmark,
                    namePageBookmark, bookmarkTime);
            bookmarks.add(bookmark);
            cursor.moveToNext();
        }
        cursor.close();
        return bookmarks;

    }

    public boolean updateBookmarkDB(Bookmark bookmark) {
        ContentValues values;
        values = new ContentValues();
        values.put(BookmarkDatabase.FILE_NAME, bookmark.getFileName());
        values.put(BookmarkDatabase.FILE_PATH, bookmark.getFilePath());
        values.put(BookmarkDatabase.NUM_PAGE, bookmark.getNumPage());
        values.put(BookmarkDatabase.NAME_PAGE, bookmark.getNamePage());
        values.put(BookmarkDatabase.CREATE_TIME, bookmark.getCreateTime());

        // The id is the row to change; every other column is overwritten with the bookmark's
        // current values.
        int id = bookmark.getId();

        // updating row
        int updatedRows = db.update(BookmarkDatabase.TABLE_NAME, values, BookmarkDatabase.ID + "='" + id + "'", null);
        // True only when exactly one row changed; an unknown id gives 0 and returns false.
        boolean updated = (updatedRows == 1);
        Flog.d(TAG, "successMediaStore rename=" + updated + "_rows=" + updatedRows + ".." + id);
        return updated;
    }

    public void deleteBookmarkDB(int bookmarkId) {
        db.execSQL("DELETE FROM BOOKMARK WHERE ID_BOOKMARK = " + bookmarkId);
    }
}
