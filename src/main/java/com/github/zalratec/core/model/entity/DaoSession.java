package com.github.zalratec.core.model.entity;

import android.database.sqlite.SQLiteDatabase;

/**
 * The DAOs of one open database.
 */
public class DaoSession {

    private final DocumentBeanDao documentBeanDao;

    public DaoSession(SQLiteDatabase db) {
        documentBeanDao = new DocumentBeanDao(db);
    }

    /**
     * Creates the tables of every DAO of the session.
     */
    public static void createAllTables(SQLiteDatabase db) {
        // A new DAO's table must be created here as well, because onCreate runs only for a freshly
        // created database.
        DocumentBeanDao.createTable(db);
    }

    public DocumentBeanDao getDocumentBeanDao() {
        return documentBeanDao;
    }
}
