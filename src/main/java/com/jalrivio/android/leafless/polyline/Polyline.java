/*
 * Draws a list of WGS coordinates as a line, and optionally a filled polygon, on a map canvas.
 * getCoordinates picks the full list or a lazily built simplified copy by zoom. updateStrokePath
 * and updateFillPath project those coordinates to pixels and clip them to the view rectangle (0,
 * 0, pixel width, pixel height) into one shared Path. drawObject builds and draws the fill path,
 * then rebuilds the same Path for the stroke; getRegion also rebuilds it. Scratch arrays are
 * instance fields reused by every call, so the path-building methods must not run concurrently.
 */
package com.jalrivio.android.leafless.polyline;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.jalrivio.android.leafless.AbstractElement;
import com.jalrivio.android.leafless.MapViewState;
import com.jalrivio.library.geometry.PolylineSimplifier;
import com.jalrivio.library.geometry.wgs.Box;
import com.jalrivio.library.geometry.wgs.Coordinate;
import com.jalrivio.library.geometry.wgs.Coordinates;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a polyline. A polyline consists of a sequence of
 * coordinates that are connected by a line. A polyline can have optional fill
 * style and is therefore possible to represent any polygon.
 *
 */
public class Polyline extends AbstractElement<PolylineOptions> {

	/**
	 * Copy of the constructor's list; the medium and low lists are simplified from it and never
	 * rebuilt.
	 */
	private List<Coordinate> coordinatesHigh = new ArrayList<Coordinate>();

	/**
	 * Built on first use at zooms 11 to 14 with simplifier distance 25, then kept; coordinatesLow
	 * uses 250 for zoom 10 and below.
	 */
	private List<Coordinate> coordinatesMedium;

	private List<Coordinate> coordinatesLow;

	private Box bounds;

	private Path path = new Path();

	// Temporary pixels used for clipping.

	private float[] currentPixel = new float[2];

	private float[] previousPixel = new float[2];

	private float[] drawingPixel = new float[2];

	private float[] clippingLine = new float[4];

	/**
	 * pixels holds the projected x,y pairs and, after each clipping pass, that pass's output;
	 * tempPixels collects one pass's output. Both only grow, through ensureSize.
	 */
	private float[] pixels;
	private float[] tempPixels;

	/**
	 * This constructor creates a polyline.
	 * 
	 * @param coordinates
	 *            List of coordinates describing the line sequence.
	 * @param options
	 *            Polyline options.
	 */
	public Polyline(List<Coordinate> coordinates, PolylineOptions options) {
		super(new PolylineOptions(options));
		bounds = new Box(coordinates);
		coordinatesHigh.addAll(coordinates);
		// Two floats per coordinate; clipping can add vertices, so these may later be enlarged.
		pixels = new float[coordinates.size() * 2];
		tempPixels = new float[coordinates.size() * 2];
	}

	private Paint getPaint(MapViewState state) {
		Paint p = new Paint(options.linePaint);
		// Example: stroke width 5, density 2 and scale 1 give 10 pixels, or 5 when
		// densityIndependent is set.
		float density = options.densityIndependent ? 1f : state.getDensity();
		p.setStrokeWidth((float) (p.getStrokeWidth() * density * state.getScale()));
		return p;
	}

	private List<Coordinate> getCoordinates(MapViewState state) {
		if (state.getZoom() > 14) {
			return coordinatesHigh;
		} else if (state.getZoom() > 10) {
			if (coordinatesMedium == null) {
				PolylineSimplifier<Coordinate> s = new PolylineSimplifier<Coordinate>(Coordinates.ADAPTER);
				s.setMetric(Coordinates.DISTANCE);
				s.setDistance(25);
				coordinatesMedium = s.simplify(coordinatesHigh);
			}
			return coordinatesMedium;
		} else {
			if (coordinatesLow == null) {
				PolylineSimplifier<Coordinate> s = new PolylineSimplifier<Coordinate>(Coordinates.ADAPTER);
				s.setMetric(Coordinates.DISTANCE);
				s.setDistance(250);
				coordinatesLow = s.simplify(coordinatesHigh);
			}
			return coordinatesLow;
		}
	}

	@Override
	public boolean contains(int x, int y) {
		MapViewState state = getMapViewState();
		if (state != null) {
			Paint p = getPaint(state);
			List<Coordinate> cs = getCoordinates(state);
			// Squared width is compared with squared pixel distance to avoid a square root, so a
			// tap hits within one full stroke width of a segment.
			float maxDistance = p.getStrokeWidth() * p.getStrokeWidth();
			double[] lnglat = state.pixelToCoordinate(x, y);
			Coordinate search = new Coordinate();
			search.setLatitude(lnglat[1]);
			search.setLongitude(lnglat[0]);
			// Tests each segment between consecutive coordinates; a list with fewer than two
			// points never hits.
			for (int i = 1; i < cs.size(); i++) {
				Coordinate next = search.getClosestPointOnLine(cs.get(i - 1), cs.get(i));
				float[] xy = state.coordinateToPixel(next.getLongitude(), next.getLatitude());
				float dx = xy[0] - x;
				float dy = xy[1] - y;
				if (dx * dx + dy * dy < maxDistance) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void drawObject(Canvas canvas) {
		MapViewState state = getMapViewState();
		// Fill is drawn first so the line lies on top; each branch rebuilds the shared path before
		// drawing it.
		if (options.fillPaint != null) {
			updateFillPath(state);
			canvas.drawPath(path, options.fillPaint);
		}
		if (options.linePaint != null) {
			updateStrokePath(state);
			Paint paint = getPaint(state);
			canvas.drawPath(path, paint);
		}
	}

	private void updateStrokePath(MapViewState state) {
		path.rewind();

		List<Coordinate> coordinates = getCoordinates(state);

		// What was the previous point?
		float[] pos = null;
		float[] prev = null;
		for (int i = 0; i < coordinates.size(); i++) {
			Coordinate c = coordinates.get(i);
			state.coordinateToPixel(c.getLongitude(), c.getLatitude(), currentPixel, 0);
			// clip writes the visible part of the segment into clippingLine and returns false when
			// none of it is visible, so that segment adds nothing.
			if ((prev != null) && PolylineClipper.clip(0f, 0f, state.getPixelWidth(), state.getPixelHeight(), prev[0], prev[1], currentPixel[0], currentPixel[1], clippingLine, 0)) {
				// A new subpath starts only when the clipped start differs from the last end, so a
				// continuous visible run stays one connected line and a re-entry starts fresh.
				if ((pos == null) || (pos[0] != clippingLine[0]) || (pos[1] != clippingLine[1])) {
					path.moveTo(clippingLine[0], clippingLine[1]);
					pos = drawingPixel;
				}
				path.lineTo(clippingLine[2], clippingLine[3]);
				pos[0] = clippingLine[2];
				pos[1] = clippingLine[3];
			}
			// prev stays null for the first point only, then aliases previousPixel.
			prev = previousPixel;
			previousPixel[0] = currentPixel[0];
			previousPixel[1] = currentPixel[1];
		}
	}

	private void updateFillPath(MapViewState state) {
		path.rewind();
		List<Coordinate> coordinates = getCoordinates(state);

		// Get polygon points.
		for (int i = 0; i < coordinates.size(); i++) {
			Coordinate c = coordinates.get(i);
			state.coordinateToPixel(c.getLongitude(), c.getLatitude(), pixels, i * 2);
		}

		// Clip the polygon against all four edges.

		int length = coordinates.size();

		// Sutherland–Hodgman clipping: each pass clips the polygon against one view edge, and its
		// output becomes the next pass's input.
		for (int edge = 0; edge < 4; edge++) {
			// Get edge to clip.
			PolygonClipper.getClippingEdge(clippingLine, edge, 0, 0, state.getPixelWidth(), state.getPixelHeight());
			// Go through all points.
			int position = 0;
			for (int i = 0; i < length; i++) {
				// Get the line segment to test.
				System.arraycopy(pixels, ((i + length - 1) % length) * 2, previousPixel, 0, 2);
				System.arraycopy(pixels, i * 2, currentPixel, 0, 2);
				// Entering the inside adds the intersection and then the vertex, staying inside
				// adds the vertex, leaving adds only the intersection, and staying outside adds
				// nothing.
				if (PolygonClipper.contains(clippingLine, currentPixel)) {
					if (!PolygonClipper.contains(clippingLine, previousPixel)) {
						// Reserves four floats, room for the intersection and the current vertex
						// that follows.
						tempPixels = ensureSize(tempPixels, position * 2, 4);
						PolygonClipper.intersection(tempPixels, position * 2, clippingLine, previousPixel, currentPixel);
						position++;
					}
					tempPixels = ensureSize(tempPixels, position * 2, 2);
					System.arraycopy(currentPixel, 0, tempPixels, position * 2, 2);
					position++;
				} else {
					if (PolygonClipper.contains(clippingLine, previousPixel)) {
						tempPixels = ensureSize(tempPixels, position * 2, 2);
						PolygonClipper.intersection(tempPixels, position * 2, clippingLine, previousPixel, currentPixel);
						position++;
					}
				}
			}
			pixels = ensureSize(pixels, 0, position * 2);
			System.arraycopy(tempPixels, 0, pixels, 0, position * 2);
			// When length drops to 0, the later passes do nothing and no path is built.
			length = position;
		}

		// Needs at least two vertices; the last lineTo closes the ring back to the first.
		if (length > 1) {
			path.moveTo(pixels[0], pixels[1]);
			for (int i = 1; i < length; i++) {
				path.lineTo(pixels[i * 2], pixels[i * 2 + 1]);
			}
			path.lineTo(pixels[0], pixels[1]);
		}
	}

	/**
	 * This method is used by the polygon clipper to ensure that the given array
	 * is large enough.
	 * 
	 * @return The given array if it is large enough, otherwise an enlarged copy.
	 */
	protected float[] ensureSize(float[] dest, int destOffset, int length) {
		// The enlarged copy has exactly the needed size and keeps the old contents.
		if (dest.length >= destOffset + length)
			return dest;
		float[] resized = new float[destOffset + length];
		System.arraycopy(dest, 0, resized, 0, dest.length);
		return resized;
	}

	@Override
	public Box getBounds() {
		return bounds;
	}

	@Override
	public Rect getRegion() {
		MapViewState state = getMapViewState();
		if (state != null) {
			// Rebuilds the stroke path, replacing any fill path left in the shared Path.
			updateStrokePath(state);
			Paint paint = getPaint(state);
			RectF bounds = new RectF();
			path.computeBounds(bounds, true);
			// The width is cut to an int before halving, so 7.8 gives 3; the margin is never less
			// than 1 pixel.
			int width = Math.max(1, (int) paint.getStrokeWidth() / 2);
			return new Rect((int) bounds.left - width, (int) bounds.top - width, (int) bounds.right + width, (int) bounds.bottom + width);
		}
		return null;
	}
}
