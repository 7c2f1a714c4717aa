/*
 * Robolectric tests of CacheObjectLoader against a local HTTP server from MapTests. They cover
 * storing a response in the Cache and serving a fresh entry without the network. They also cover
 * revalidating a stale entry with conditional headers, turning failures into the factory's error
 * object, and stopping once the map is detached. LoaderMap exposes the loader its map holds, and
 * TextRequest is both request and factory. load() queues a request, then draws and runs the looper
 * until the request completes.
 */
package com.jalrivio.android.leafless.cache;

import static com.jalrivio.android.leafless.MapTests.activity;
import static com.jalrivio.android.leafless.MapTests.drawUntil;
import static com.jalrivio.android.leafless.MapTests.idle;
import static com.jalrivio.android.leafless.MapTests.show;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;

import com.jalrivio.android.leafless.MapTests.Server;
import com.jalrivio.android.leafless.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class CacheObjectLoaderTest {

	/** A map that shows the loader it made on attach. */
	static class LoaderMap extends MapView {
		LoaderMap(Context context) {
			super(context);
		}

		CacheObjectLoader loader() {
			return objectLoader;
		}
	}

	/** Builds text from what it gets, so a test can tell the paths apart. */
	static class TextRequest implements IObjectRequest<String>, IObjectFactory<String> {
		final String url;
		/**
		 * Volatile so that a write from another thread is seen by the polling loop in load().
		 */
		volatile boolean done;
		volatile String result;

		TextRequest(String url) {
			this.url = url;
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public IObjectFactory<String> getCreator() {
			return this;
		}

		@Override
		public void onCompletion(String object) {
			result = object;
			done = true;
		}

		@Override
		public String getMimeType() {
			// Sent as the Accept header; the server log below shows "text/plain" in that place.
			return "text/plain";
		}

		@Override
		public String createObject(String mime, byte[] data) {
			return new String(data);
		}

		@Override
		public String createObject(String mime, InputStream data) {
			try {
				return "stream " + new String(data.readAllBytes());
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		public String createObject(int responseCode) {
			return "error " + responseCode;
		}
	}

	private Server server;
	private LoaderMap map;
	private CacheObjectLoader loader;

	@Before
	public void start() throws IOException {
		server = new Server();
		server.files.put("/a.txt", "hello".getBytes());
		map = show(new LoaderMap(activity()));
		loader = map.loader();
	}

	@After
	public void stop() {
		server.stop();
	}

	private String load(String url) {
		final TextRequest request = new TextRequest(url);
		loader.requestObject(request);
		// Fails the test if the request has not completed within 10 seconds.
		drawUntil(map, () -> request.done);
		return request.result;
	}

	@Test
	public void aResponseIsStoredAndAFreshEntryServedWithoutTheNetwork() {
		String url = server.url("/a.txt");
		assertEquals("hello", load(url));
		assertEquals(1, server.requests.size());
		// The first request carries neither If-None-Match nor If-Modified-Since, logged as null.
		assertTrue(server.requests.get(0).startsWith("/a.txt text/plain null null"));
		assertArrayEquals("hello".getBytes(), Cache.getCache(map.getContext()).load(url).data);

		// The stored entry is still fresh, so the old text comes back and the server sees no
		// second request.
		server.files.put("/a.txt", "changed".getBytes());
		assertEquals("hello", load(url));
		assertEquals(1, server.requests.size());
	}

	@Test
	public void aStaleEntryIsAskedAgainAndA304ServesTheStoredBytes() {
		String url = server.url("/a.txt");
		load(url);
		Cache cache = Cache.getCache(map.getContext());
		CacheRequest stored = cache.load(url);
		// An expiry of 0 marks the stored entry as stale.
		stored.expires = 0;
		assertTrue(cache.save(stored));

		assertEquals("hello", load(url));
		assertEquals(2, server.requests.size());
		// The second request names the stored ETag and Last-Modified. The server answers 304, the
		// stored bytes are served, and the expiry moves into the future.
		assertEquals("/a.txt text/plain \"" + "/a.txt".hashCode() + "\" Mon, 07 Dec 2026 10:00:00 GMT", server.requests.get(1));
		assertTrue(cache.load(url).expires > System.currentTimeMillis());

		stored = cache.load(url);
		stored.expires = 0;
		cache.save(stored);
		// With the file gone, the server answers 404 despite the ETag, and the loader gives the
		// error object rather than the stored bytes.
		server.files.remove("/a.txt");
		assertEquals("error 404", load(url));
	}

	@Test
	public void errorsGiveTheFactoryErrorObject() {
		assertEquals("error 500", load(server.url("/status/500")));
		assertEquals("error 403", load(server.url("/status/403")));
		// An unknown scheme and a missing asset are both reported as 404.
		assertEquals("error 404", load("nowhere:a.txt"));
		assertEquals("error 404", load("file:///android_asset/missing.txt"));
		// An entry is still stored for the failed URL, with no data.
		assertNull(Cache.getCache(map.getContext()).load(server.url("/status/500")).data);
	}

	@Test
	public void theLoaderShutsDownOnDetach() {
		CacheObjectLoader attached = map.loader();
		assertNotNull(attached);
		((ViewGroup) map.getParent()).removeView(map);
		assertNull(map.loader());

		TextRequest request = new TextRequest(server.url("/a.txt"));
		attached.requestObject(request);
		// After 500 ms on the looper clock, the request has not completed and the server has seen
		// no request at all.
		idle(500);
		assertFalse(request.done);
		assertEquals(0, server.requests.size());
	}
}
