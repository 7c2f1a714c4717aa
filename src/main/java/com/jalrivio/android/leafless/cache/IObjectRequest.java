package com.jalrivio.android.leafless.cache;

/**
 * This interface can be used to load objects from assets or from the network
 * available on the device.
 */
public interface IObjectRequest<O> {
  /**
   * Returns the resource URL.
   * @return the resource URL
   */
  String getUrl();

  /**
   * Returns the object creator associated with the object request.
   * @return the object creator
   */
  IObjectFactory<O> getCreator();

  /**
   * This method is called when the resource was loaded and processed.
   * @param object the object resource if the loading succeeded, otherwise
   *        <code>null</code> or an error object
   */
  void onCompletion(O object);
}
