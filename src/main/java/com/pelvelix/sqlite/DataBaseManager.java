package com.pelvelix.sqlite;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shares one writable database among all callers: every openDatabase is matched by a
 * closeDatabase, and the database is closed when the last user closes it.
 */
public class DataBaseManager {

    private static DataBaseManager instance;

    private final MySQLiteOpenHelper helper;
    private final AtomicInteger openCounter = new AtomicInteger();
    private SQLiteDatabase database;

    private DataBaseManager(MySQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Only the helper of the first call is kept, like MySQLiteOpenHelper.getInstance.
     */
    public static synchronized DataBaseManager getInstance(MySQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DataBaseManager(helper);
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCounter.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCounter.decrementAndGet() == 0) {
            database.close();
        }
    }
}
