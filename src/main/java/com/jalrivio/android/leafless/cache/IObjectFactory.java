package com.jalrivio.android.leafless.cache;

import java.io.InputStream;

/**
 * Defines a factory that is responsible for creating an object based on the
 * contents of a file (or a bitmap or something of that sort).
 */
public interface IObjectFactory<O> {
  /**
   * Returns the MIME type for which objects can be instantiated; this is used
   * to compose the HTTP header.
   * @return the supported MIME type
   */
  String getMimeType();

  /**
   * Creates an object based on the specified MIME type and data.
   * @param mime the MIME type
   * @param data the data bytes
   * @return the created object (or <code>null</code>)
   */
  O createObject(String mime, byte[] data);

  /**
   * Creates an object based on the specified MIME type and input stream. If the
   * type is <b>null</b> guessing will be necessary.
   * @param mime the MIME type
   * @param data the input stream
   * @return the created object (or <code>null</code>)
   */
  O createObject(String mime, InputStream data);

  /**
   * Return an object that reflects an HTTP error (e.g. 404).
   * @param responseCode the HTTP response code
   * @return the object that represents the error
   */
  O createObject(int responseCode);
}
