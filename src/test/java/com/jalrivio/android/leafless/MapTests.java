package com.jalrivio.android.leafless;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jalrivio.android.leafless.cache.Cache;
import com.jalrivio.library.geometry.wgs.Coordinate;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests: an Activity showing a map, drawing, touches and an HTTP server on
 * this machine.
 */
public final class MapTests {

	private MapTests() {
	}

	/** A new visible Activity, with the process-wide tile cache dropped. */
	public static Activity activity() {
		Cache.resetCache();
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Sets the map as its Activity's content and lets it be laid out. */
	public static <V extends MapView> V show(V map) {
		((Activity) map.getContext()).setContentView(map);
		idle(0);
		return map;
	}

	/** Draws the map on a clear bitmap of its size, as a frame would. */
	public static Bitmap draw(MapView map) {
		Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The coordinate under the pixel of the map. */
	public static Coordinate at(MapView map, float x, float y) {
		double[] c = map.getState().pixelToCoordinate(x, y);
		return new Coordinate(c[0], c[1]);
	}

	/** Runs the main looper and lets the given time pass on its clock. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Draws frames and runs the main looper until the condition holds. */
	public static void drawUntil(MapView map, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not reached");
			}
			draw(map);
			idle(0);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Sends one MotionEvent with a pointer for each x, y pair (pointer ids 0, 1). */
	public static void touch(MapView map, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i * 2];
			coords[i].y = xy[i * 2 + 1];
		}
		long now = SystemClock.uptimeMillis();
		map.onTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** The action of the second finger going down or up. */
	public static int second(int action) {
		return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	/** A one-finger tap, delivered once the double-tap wait is over. */
	public static void tap(MapView map, int x, int y) {
		touch(map, MotionEvent.ACTION_DOWN, x, y);
		idle(50);
		touch(map, MotionEvent.ACTION_UP, x, y);
		idle(400);
	}

	/** The PNG bytes of a solid image. */
	public static byte[] png(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return png(bitmap);
	}

	/** The PNG bytes of the bitmap. */
	public static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * An HTTP server on 127.0.0.1: a path in {@code files} answers 200 with an ETag (304 when the
	 * request names that ETag), {@code /status/N} answers N, any other path 404.
	 */
	public static class Server {
		public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
		/** Each request as "path Accept If-None-Match If-Modified-Since". */
		public final List<String> requests = new CopyOnWriteArrayList<String>();
		private final HttpServer http;

		public Server() throws IOException {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", this::handle);
			http.start();
		}

		public String url(String path) {
			return "http://127.0.0.1:" + http.getAddress().getPort() + path;
		}

		public void stop() {
			http.stop(0);
		}

		private void handle(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath();
			String etag = "\"" + path.hashCode() + "\"";
			String match = exchange.getRequestHeaders().getFirst("If-None-Match");
			requests.add(path + " " + exchange.getRequestHeaders().getFirst("Accept") + " " + match + " "
					+ exchange.getRequestHeaders().getFirst("If-Modified-Since"));
			byte[] body = files.get(path);
			if (body != null && etag.equals(match)) {
				exchange.sendResponseHeaders(304, -1);
			} else if (body != null) {
				exchange.getResponseHeaders().add("ETag", etag);
				exchange.getResponseHeaders().add("Last-Modified", "Mon, 07 Dec 2026 10:00:00 GMT");
				exchange.getResponseHeaders().add("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 404, -1);
			}
			exchange.close();
		}
	}
}
