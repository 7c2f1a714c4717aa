package com.jalrivio.android.leafless.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

/**
 * This class defines an object that caches the requests for the resources. This
 * can keep image tiles and state data.
 */
public class Cache {
  private static final String TAG = Cache.class.getSimpleName();

  /**
   * A single instance per process. getCache uses the application context, so the cache never holds
   * on to an Activity.
   */
  private static Cache cache;

  public static synchronized Cache getCache(Context c) {
    if (cache == null) {
      cache = new Cache(c.getApplicationContext());
    }
    return cache;
  }

  /**
   * Closes the helper and drops the instance. The next getCache call opens a new helper.
   */
  public static synchronized void resetCache() {
    if (cache != null) {
      cache.close();
      cache = null;
    }
  }

  /**
   * The order matters: load reads the cursor by position 0..6 in exactly this order.
   */
  private static final String[] COLUMNS = new String[] { CacheContract.Request.COLUMN_NAME_ID, CacheContract.Request.COLUMN_NAME_URL, CacheContract.Request.COLUMN_NAME_TYPE, CacheContract.Request.COLUMN_NAME_MODIFIED, CacheContract.Request.COLUMN_NAME_ETAG, CacheContract.Request.COLUMN_NAME_EXPIRES, CacheContract.Request.COLUMN_NAME_DATA };

  private CacheHelper helper;

  /**
   * Creates a new cache.
   * @param context an application context
   */
  private Cache(Context context) {
    helper = new CacheHelper(context);
  }

  /**
   * Returns null when the database cannot be opened. On failure the singleton is reset, so a later
   * getCache call starts with a fresh helper.
   */
  private SQLiteDatabase getDatabase() {
    if (helper != null) {
      try {
        return helper.getWritableDatabase();
      } catch (SQLiteException e) {
        Log.d(TAG, "Failed to open database.", e);
        resetCache();
        return null;
      }
    } else {
      Log.d(TAG, "Call closed cache.");
      // Only the shared instance is reset. A stale one leaves a newer shared instance alone.
      if (cache == this) {
        resetCache();
      }
      return null;
    }
  }

  /**
   * Save the request in the database.
   * @param r the request to save
   * @return <code>true</code> if the save was successful, otherwise
   *         <code>false</code>
   */
  public synchronized boolean save(CacheRequest r) {
    SQLiteDatabase db = getDatabase();
    if (db == null) {
      return false;
    }
    // Create the row values.
    ContentValues values = new ContentValues();
    values.put(CacheContract.Request.COLUMN_NAME_URL, r.url);
    values.put(CacheContract.Request.COLUMN_NAME_TYPE, r.type);
    values.put(CacheContract.Request.COLUMN_NAME_MODIFIED, r.modified);
    values.put(CacheContract.Request.COLUMN_NAME_DATA, r.data);
    values.put(CacheContract.Request.COLUMN_NAME_ETAG, r.etag);
    values.put(CacheContract.Request.COLUMN_NAME_EXPIRES, r.expires);
    boolean success = false;
    // A null identifier means the row was never stored. Insert returns -1 on failure, including
    // when the URL already exists under the unique index.
    if (r.identifier == null) {
      long id = db.insert(CacheContract.Request.TABLE_NAME, null, values);
      success = id != -1l;
      if (success) {
        r.identifier = id;
      }
    } else {
      int count = db.update(CacheContract.Request.TABLE_NAME, values, CacheContract.Request.COLUMN_NAME_ID + "= ?", new String[] { r.identifier.toString() });
      // Succeeds only if exactly one row with this identifier was updated.
      if (count == 1) {
        success = true;
      }
    }
    // Each call closes the database, and the helper reopens it on the next call. The methods are
    // synchronized, so this close cannot hit another call on the same object.
    db.close();
    return success;
  }

  /**
   * Load the request from the database.
   * @param url the resource URL
   * @return the request object, filled with the stored values if present
   */
  public synchronized CacheRequest load(String url) {
    // Always returns a request with the URL set. Identifier and data stay null on a miss or when
    // the database is unavailable.
    CacheRequest r = new CacheRequest();
    r.url = url;
    SQLiteDatabase db = getDatabase();
    if (db == null) {
      return r;
    }
    // Query the request.
    Cursor c = db.query(CacheContract.Request.TABLE_NAME, COLUMNS, CacheContract.Request.COLUMN_NAME_URL + "= ?", new String[] { url }, null, null, null);
    // The URL index is unique, so at most one row matches.
    if (c.moveToNext()) {
      r.identifier = c.getLong(0);
      if (!c.isNull(1)) {
        r.url = c.getString(1);
      }
      if (!c.isNull(2)) {
        r.type = c.getString(2);
      }
      if (!c.isNull(3)) {
        r.modified = c.getLong(3);
      }
      if (!c.isNull(4)) {
        r.etag = c.getString(4);
      }
      if (!c.isNull(5)) {
        r.expires = c.getLong(5);
      }
      if (!c.isNull(6)) {
        r.data = c.getBlob(6);
      }
    }
    c.close();
    db.close();
    return r;
  }

  /**
   * Close the cache and all associated resources (as part of that the database
   * will be closed).
   */
  private synchronized void close() {
    if (helper != null) {
      helper.close();
      helper = null;
    }
  }
}
