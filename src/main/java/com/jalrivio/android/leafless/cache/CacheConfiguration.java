/*
 * Keeps the cache database file name and schema version as changeable static settings; CacheHelper
 * reads both in its constructor, so changes only reach helpers created afterwards.
 */
package com.jalrivio.android.leafless.cache;

public class CacheConfiguration {
  private static String databaseName = "tile-cache.db";
  /**
   * Raising this number makes the next opened helper run onUpgrade.
   */
  private static int databaseVersion = 2;

  public static String getDatabaseName() {
    return databaseName;
  }

  public static void setDatabaseName(String databaseName) {
    CacheConfiguration.databaseName = databaseName;
  }

  public static int getDatabaseVersion() {
    return databaseVersion;
  }

  public static void setDatabaseVersion(int databaseVersion) {
    CacheConfiguration.databaseVersion = databaseVersion;
  }
}
