package com.jalrivio.android.leafless.cache;

import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * This class defines an object that loads objects from either assets or the
 * network and handles caching.
 */
public class CacheObjectLoader {
  private static final String LOG_TAG = Cache.class.getSimpleName();
  /**
   * Minimum lifetime of a cached object: 6 * 60 * 60 * 1000 = 21,600,000 ms, which is six hours.
   */
  private static final int MINIMUM_EXPIRATION = 6 * 60 * 60 * 1000;

  private Cache cache;
  private AssetManager manager;


  /**
   * This runnable loads a specific resource defined in the <b>request</b>
   * field.
   */
  private class LoadHandler<O> implements Runnable {
    private IObjectRequest<O> request;

    /**
     * Creates a new handler object.
     * @param request the request to process
     */
    LoadHandler(IObjectRequest<O> request) {
      this.request = request;
    }

    @Override
    public void run() {
      // Checked only when the task starts. A task already running completes normally after
      // shutdown.
      if (shutdown) {
        return;
      }
      // Create the URL to the object
      try {
        // A malformed URL is also an IOException, so it completes with the factory's 404 object.
        completeRequest(request, fetchRequest(request, new URL(request.getUrl())));
      } catch (IOException e) {
        completeRequest(request, request.getCreator().createObject(HttpURLConnection.HTTP_NOT_FOUND));
      }
      // Remove the finished request from the running tasks.
      synchronized (CacheObjectLoader.this) {
        // The entry stays until the task finishes, so requestObject ignores repeats of a request
        // while it is pending or running.
        futures.remove(request);
      }
    }
  }

  // This is the internal handler
  private Handler handler = new Handler();
  // This is the list of Future objects that are currently running
  private Map<IObjectRequest<?>, Future<?>> futures = new HashMap<IObjectRequest<?>, Future<?>>();
  // This is the thread pool executor that runs the requests.
  private ExecutorService executor;

  // This is the associated view that (if still shown) will be invalidated
  // when objects are loaded, so visuals can refresh immediately if necessary.
  private View view;

  private boolean shutdown = false;

  /**
   * Create a new object loader using the specified <b>view</b> (which will be
   * invalidated when loading completes and provides the asset storage), and
   * the size of the thread pool associated with the request queue.
   * @param view the view that can be invalidated after completion
   * @param threads the size of the thread pool
   */
  public CacheObjectLoader(View view, int threads) {
    // The handler field is created together with this object on the constructing thread's looper.
    // The loader must therefore be built on the UI thread for completions to run there.
    this.view = view;
    manager = view.getContext().getAssets();
    cache = Cache.getCache(view.getContext());
    // threads must be at least 1, or newFixedThreadPool throws.
    executor = Executors.newFixedThreadPool(threads);
  }

  /**
   * Shuts down the object loader and its executor; tasks that have not started
   * yet will not load their objects anymore.
   */
  public synchronized void shutdown() {
    shutdown = true;
    // Queued tasks still run after executor.shutdown, but return at once because of the flag,
    // without a completion call.
    executor.shutdown();
  }

  /**
   * Requests the object in the specified request object. When the object
   * becomes available, the request will receive a completion call in the UI
   * thread and the view that is associated with this loader is invalidated.
   * @param request the request object
   */
  public synchronized <O> void requestObject(IObjectRequest<O> request) {
    // Requests are matched by equals and hashCode, so an equal request that is still pending is
    // not submitted again.
    if (!shutdown && !futures.containsKey(request)) {
      LoadHandler<O> h = new LoadHandler<O>(request);
      Future<?> task = executor.submit(h);
      futures.put(request, task);
    }
  }

  /**
   * Releases the request indicating that the request is no longer needed any
   * requested information can be unloaded (even if it may be reloaded in case
   * the request has been queued but cannot be cancelled).
   * @param request the request to release
   */
  public synchronized void releaseObject(IObjectRequest<?> request) {
    Future<?> task = futures.remove(request);
    if (task != null) {
      // cancel(false) never interrupts a running task. Such a task still delivers onCompletion
      // even though it was released.
      task.cancel(false);
    }
  }

  private String getUrlType(IObjectRequest<?> request) {
    // Get the file extension to determine the MIME type
    String extension = MimeTypeMap.getFileExtensionFromUrl(request.getUrl());
    String type = null;
    if (extension != null) {
      type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
    return type;
  }

  private <O> O fetchRequest(IObjectRequest<O> request, URL url) {
    // Check if the URL refers to the local assets folder.
    if (url.getProtocol().equals("file") && url.getPath().startsWith("/android_asset/")) {
      // Strips the 15 characters of "/android_asset/". For example, "/android_asset/tiles/a.png"
      // opens "tiles/a.png".
      return fetchObjectFromAssets(request, url.getPath().substring(15));
    }
    // Determine the cached version of the request.
    CacheRequest cacheRequest = cache.load(url.toString());
    O cachedObject = null;
    // Check if there is cached data for the URL.
    if (cacheRequest.data != null) {
      // Instantiate a cached object, which will be used if that request fails
      // or from the cache instead of re-requesting data.
      cachedObject = request.getCreator().createObject(cacheRequest.type, cacheRequest.data);
      if (cachedObject != null) {
        // A fresh cached object is returned without network access. A stale one is kept as the
        // answer to a 304.
        if (cacheRequest.expires >= System.currentTimeMillis()) {
          return cachedObject;
        }
      } else {
        // Reset the cache information as the object creation failed based on
        // the cached data.
        cacheRequest.etag = null;
        cacheRequest.modified = null;
        cacheRequest.data = null;
      }
    }
    try {
      URLConnection c = url.openConnection();
      if (c instanceof HttpURLConnection) {
        return fetchObjectViaHttp(request, cacheRequest, cachedObject, (HttpURLConnection) c);
      } else {
        InputStream s = c.getInputStream();
        O result = request.getCreator().createObject(getUrlType(request), s);
        s.close();
        return result;
      }
    } catch (IOException e) {
      // The fetching from this URL failed, completing the request for this URL
      // with null, which is the same as in the case that no connection is
      // available.
      return null;
    }
  }

  private <O> O fetchObjectViaHttp(IObjectRequest<O> request, CacheRequest cacheRequest, O cachedObject, HttpURLConnection connection) throws IOException {
    // Prepare the connection for a GET retrieval.
    connection.setRequestMethod("GET");
    connection.setDoInput(true);
    connection.setDoOutput(false);
    // Set the Accept header and, if cached data exists, the conditional
    // If-... headers.
    setHeaders(cacheRequest, request.getCreator().getMimeType(), connection);
    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
      // Read the complete response body.
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      InputStream in = connection.getInputStream();
      try {
        byte[] buffer = new byte[8192];
        int bytesRead = in.read(buffer);
        while (bytesRead != -1) {
          bos.write(buffer, 0, bytesRead);
          bytesRead = in.read(buffer);
        }
      } finally {
        in.close();
      }
      byte[] bytes = bos.toByteArray();
      // Run after the body is read. It sets cacheRequest.type from Content-Type, which the factory
      // receives below.
      extractHeaders(cacheRequest, connection);
      // Create the object from the received data.
      O fetchedObject = request.getCreator().createObject(cacheRequest.type, bytes);
      // Only bytes that produce an object are stored, so a later cache hit can rebuild it.
      if (fetchedObject != null) {
        // Store the data in case the object loaded properly.
        cacheRequest.data = bytes;
        cache.save(cacheRequest);
      }
      return fetchedObject;
    } else if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
      String type = cacheRequest.type, etag = cacheRequest.etag;
      Long modified = cacheRequest.modified;
      extractHeaders(cacheRequest, connection);
      // A 304 may leave out the headers that did not change; those keep their stored values.
      if (cacheRequest.type == null) {
        cacheRequest.type = type;
      }
      if (cacheRequest.etag == null) {
        cacheRequest.etag = etag;
      }
      if (cacheRequest.modified == null) {
        cacheRequest.modified = modified;
      }
      cache.save(cacheRequest);
      return cachedObject;
    } else if (connection.getResponseCode() >= 400 && connection.getResponseCode() < 600) {
      return request.getCreator().createObject(connection.getResponseCode());
    } else {
      return null;
    }
  }
  
  private <O> O fetchObjectFromAssets(IObjectRequest<O> request, String assetFilename) {
    try {
      InputStream s = manager.open(assetFilename);
      O result = request.getCreator().createObject(getUrlType(request), s);
      s.close();
      return result;
    } catch (IOException e) {
      return request.getCreator().createObject(HttpURLConnection.HTTP_NOT_FOUND);
    }
  }

  /*
   * Executes the request callback in the UI thread and then makes sure that the
   * view updates the image.
   */
  private <O> void completeRequest(final IObjectRequest<O> request, final O object) {
    // onCompletion always runs on the handler's thread. The view is only invalidated if it is
    // currently shown.
    handler.post(new Runnable() {
      @Override
      public void run() {
        request.onCompletion(object);
        if (view.isShown()) {
          view.invalidate();
        }
      }
    });
  }

  private void setHeaders(CacheRequest request, String mimeType, HttpURLConnection c) {
    if (mimeType != null) {
      c.setRequestProperty("Accept", mimeType);
    }
    // Conditional headers are only useful with stored data, since a 304 carries no body.
    if (request.data != null) {
      if (request.etag != null) {
        c.setRequestProperty("If-None-Match", request.etag);
      }
      if (request.modified != null) {
        c.setIfModifiedSince(request.modified);
      }
    }
  }

  private void extractHeaders(CacheRequest request, HttpURLConnection c) {
    long now = System.currentTimeMillis();
    // getExpiration and getLastModified return 0 when the header is absent. A modified value of 0
    // is stored as null below.
    long expire = c.getExpiration();
    long modified = c.getLastModified();
    String etag = c.getHeaderField("ETag");
    String type = c.getHeaderField("Content-Type");
    // Find the maximum cached time.
    long maxAge = 0;
    String cacheControl = c.getHeaderField("Cache-Control");
    if (cacheControl != null) {
      String[] cts = cacheControl.split(",");
      for (String ct : cts) {
        ct = ct.trim();
        if (ct.startsWith("max-age=")) {
          try {
            // max-age is in seconds. If parsing fails it stays 0, and the six-hour minimum
            // applies.
            maxAge = Integer.parseInt(ct.substring(8));
          } catch (Exception e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));
          }
        }
      }
    }
    // Save the new modification date (if any).
    request.modified = modified == 0 ? null : modified;
    // The later of the Expires header and now plus max(6 h, max-age). For example, max-age=86400
    // gives now + 86,400,000 ms, while max-age=60 still gives six hours.
    request.expires = Math.max(expire, now + Math.max(MINIMUM_EXPIRATION, maxAge * 1000));
    request.etag = etag;
    request.type = type;
  }
}
