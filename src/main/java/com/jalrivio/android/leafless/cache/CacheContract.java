/*
 * Names the request table, its columns and the SQL type fragments that CacheHelper joins into its
 * create statement, and that Cache uses for its queries and row values.
 */
package com.jalrivio.android.leafless.cache;

import android.provider.BaseColumns;

/**
 * This class describes the different tables for use by the database cache.
 */
public final class CacheContract {
  /**
   * Each type fragment begins with a space, so it can be appended straight after a column name
   * without extra spacing.
   */
  static final String TYPE_NUMBER = " INTEGER";
  static final String TYPE_TEXT = " VARCHAR";
  static final String TYPE_BLOB = " BLOB";
  static final String SEPARATOR = ",";

  private CacheContract() {
    // Prevent instantiation.
  }

  public static final class Request implements BaseColumns {
    public static final String TABLE_NAME = "request";

    /**
     * The value "_id" matches BaseColumns._ID, which the nested class inherits.
     */
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_URL = "url";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_ETAG = "etag";
    public static final String COLUMN_NAME_MODIFIED = "modified";
    public static final String COLUMN_NAME_EXPIRES = "expires";
    public static final String COLUMN_NAME_DATA = "data";

    private Request() {
      // Prevent instantiation.
    }
  }
}
