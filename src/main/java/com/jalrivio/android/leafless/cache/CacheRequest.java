package com.jalrivio.android.leafless.cache;

/**
 * This class defines a request for a specific resource. It stores information
 * from previous queries.
 */
public class CacheRequest {
  /**
   * identifier is null until the row is stored, and modified is null without Last-Modified.
   * expires is in milliseconds since the epoch.
   */
  public Long identifier;
  public String url;
  public String etag;
  public long expires;
  public Long modified;
  public String type;
  public byte[] data;
}
