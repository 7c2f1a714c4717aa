/*
 * Serves an 8 x 8 grid of coloured 256 px tiles under z 3 from a local server. The first test
 * checks which tiles a layer requests, draws and releases as the map moves. The second checks that
 * the layer loads and draws nothing outside its zoom range or after removal.
 */
package com.jalrivio.android.leafless.tile;

import static com.jalrivio.android.leafless.MapTests.activity;
import static com.jalrivio.android.leafless.MapTests.draw;
import static com.jalrivio.android.leafless.MapTests.drawUntil;
import static com.jalrivio.android.leafless.MapTests.png;
import static com.jalrivio.android.leafless.MapTests.show;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jalrivio.android.leafless.MapTests.Server;
import com.jalrivio.android.leafless.MapView;
import com.jalrivio.android.leafless.cache.CacheObjectLoader;
import com.jalrivio.android.leafless.cache.IObjectRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileLayerTest {

	/**
	 * Indices 1 and 2 give channel values 100 and 160, so the four tiles checked here differ in
	 * colour.
	 */
	private static int color(int x, int y) {
		return Color.rgb(40 + 60 * x, 40 + 60 * y, 200);
	}

	@Test
	public void visibleTilesAreLoadedDrawnInPlaceAndReleased() throws Exception {
		Server server = new Server();
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				server.files.put("/3/" + x + "/" + y + ".png", png(color(x, y), 256, 256));
			}
		}
		MapView map = new MapView(activity());
		map.setZoom(2);
		map.setCenter(0, 0);
		TileLayerOptions options = new TileLayerOptions(server.url("/{z}/{x}/{y}.png"));
		// With the map at zoom 2 and zoomOffset 1, the requested paths carry z 3, as the path set
		// below shows.
		options.zoomOffset = 1;
		TileLayer layer = new TileLayer(options);
		map.addLayer(layer);
		show(map);

		// At zoom 2 the world is 1024 pixels wide, so the 320 x 414 view shows tiles 1 and 2 on
		// both axes, with the corner of tile (1, 1) at (-96, -49).
		assertEquals(Color.WHITE, draw(map).getPixel(100, 100));
		// White fills the view until tiles arrive, while the second test shows a pixel of 0 where
		// no layer draws. With tile (1, 1) at (-96, -49), the next tile edges lie at x 160 and y
		// 207. So x 100 and y 100 fall in tiles 1, and x 200 and y 300 fall in tiles 2.
		drawUntil(map, () -> {
			Bitmap frame = draw(map);
			return frame.getPixel(100, 100) == color(1, 1) && frame.getPixel(200, 100) == color(2, 1)
					&& frame.getPixel(100, 300) == color(1, 2) && frame.getPixel(200, 300) == color(2, 2);
		});
		HashSet<String> paths = new HashSet<String>();
		for (String request : server.requests) {
			// Each recorded request starts with its path before a space. The set must hold exactly
			// the four visible tiles, however often each was asked for.
			paths.add(request.split(" ")[0]);
		}
		assertEquals(new HashSet<String>(Arrays.asList("/3/1/1.png", "/3/2/1.png", "/3/1/2.png", "/3/2/2.png")), paths);

		final List<String> released = new CopyOnWriteArrayList<String>();
		// The new loader records each released URL and still runs the base release.
		layer.setLoader(new CacheObjectLoader(map, 1) {
			@Override
			public synchronized void releaseObject(IObjectRequest<?> request) {
				released.add(request.getUrl());
				super.releaseObject(request);
			}
		});
		// Moving 100 degrees west shifts the view about 284 px (100 / 360 of 1024), so x now spans
		// about 68 to 388. Only tile columns 0 and 1 remain, and column 2 is released, recorded as
		// full URLs.
		map.setCenter(-100, 0);
		draw(map);
		assertEquals(new HashSet<String>(Arrays.asList(server.url("/3/2/1.png"), server.url("/3/2/2.png"))), new HashSet<String>(released));
		server.stop();
	}

	@Test
	public void nothingIsLoadedOutsideTheZoomRangeOrAfterRemoval() throws Exception {
		Server server = new Server();
		MapView map = show(new MapView(activity()));
		map.setZoom(2);
		TileLayerOptions options = new TileLayerOptions(server.url("/{z}/{x}/{y}.png"));
		options.minZoom = 3;
		TileLayer layer = new TileLayer(options);
		map.addLayer(layer);
		assertEquals(0, draw(map).getPixel(100, 100));
		// The pause gives any background load time to reach the server before the test asserts
		// that no request was made.
		Thread.sleep(200);
		assertEquals(0, server.requests.size());

		map.setZoom(3);
		// At zoom 3 the layer draws, and since no files are served it stays white.
		assertEquals(Color.WHITE, draw(map).getPixel(100, 100));
		map.removeLayer(layer);
		// After removal the layer's id is 0 and the view no longer draws it.
		assertEquals(0, layer.getId());
		assertEquals(0, draw(map).getPixel(100, 100));
		server.stop();
	}
}
