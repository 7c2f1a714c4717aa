/*
 * Opens the cache database in the app's cache directory, creating the request table and a unique
 * index on its URL column on first use. On a version upgrade it drops both and builds them again,
 * so all cached rows are lost instead of migrated.
 */
package com.jalrivio.android.leafless.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * This class manages the database cache.
 */
public class CacheHelper extends SQLiteOpenHelper {
  private static final String SQL_CREATE_TABLE = //
      "CREATE TABLE " + CacheContract.Request.TABLE_NAME + " (" + //
      CacheContract.Request.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + CacheContract.SEPARATOR + //
      CacheContract.Request.COLUMN_NAME_URL + CacheContract.TYPE_TEXT + CacheContract.SEPARATOR + //
      CacheContract.Request.COLUMN_NAME_ETAG + CacheContract.TYPE_TEXT + CacheContract.SEPARATOR + //
      CacheContract.Request.COLUMN_NAME_MODIFIED + CacheContract.TYPE_NUMBER + CacheContract.SEPARATOR + //
      CacheContract.Request.COLUMN_NAME_TYPE + CacheContract.TYPE_NUMBER + CacheContract.SEPARATOR + //
      CacheContract.Request.COLUMN_NAME_EXPIRES + CacheContract.TYPE_NUMBER + CacheContract.SEPARATOR + //
      CacheContract.Request.COLUMN_NAME_DATA + CacheContract.TYPE_BLOB + ")";

  /**
   * With this index each URL can be stored only once, which fits Cache.load reading just the first
   * row that matches a URL.
   */
  private static final String SQL_CREATE_INDEX = //
      "CREATE UNIQUE INDEX URLINDEX ON " + CacheContract.Request.TABLE_NAME + " (" + CacheContract.Request.COLUMN_NAME_URL + ")";

  private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + CacheContract.Request.TABLE_NAME;
  private static final String SQL_DELETE_INDEX = "DROP INDEX IF EXISTS URLINDEX";

  /**
   * Creates a new cache database helper managed relative to the given context.
   * @param context the application Context
   */
  public CacheHelper(Context context) {
    // Passing an absolute path instead of a bare name places the file under getCacheDir() rather
    // than the default databases folder, where the system may delete it when storage runs low.
    super(context, new File(context.getCacheDir(), CacheConfiguration.getDatabaseName()).getAbsolutePath(), null, CacheConfiguration.getDatabaseVersion());
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(SQL_CREATE_TABLE);
    db.execSQL(SQL_CREATE_INDEX);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The index goes first, then the table, then onCreate rebuilds both; IF EXISTS lets this run
    // even when either is already gone.
    db.execSQL(SQL_DELETE_INDEX);
    db.execSQL(SQL_DELETE_TABLE);
    onCreate(db);
  }
}
