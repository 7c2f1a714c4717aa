package com.jalrivio.android.leafless;

import com.jalrivio.library.geometry.wgs.Box;
import com.jalrivio.library.geometry.wgs.Coordinate;

/**
 * This class contains the current state of the map view. This includes the
 * current zoom level, the drawing width/height, the angle of the map, the
 * center of the viewport, while knowing how to calculate the surrounding
 * coordinate from pixel coordinate and vice versa. The drawing scale is applied
 * around the center, and the center can be offset relative to the width and
 * height of the view.
 */
public class MapViewState {
  /**
   * The copy constructor hands this same projection instance to the copy instead of creating a new
   * one.
   */
  private MapProjection projection = new MapProjection();

  // This is the zoom level.
  private int zoom = 0;
  // This is the angle of the map.
  private double angle = 0;
  // This is a cached rotation value.
  private InterimRotation rotation;
  // This is the scale factor -- 1 is 100%
  private double scale = 1;

  // This is the center of the viewport (a.k.a. "what's under the finger").
  private Coordinate center = new Coordinate();

  // What's the width of the drawing.
  private int pixelWidth;
  // What's the center of the drawing.
  private int pixelCenterX;
  // What's the height of the drawing.
  private int pixelHeight;
  // What's the center of the drawing.
  private int pixelCenterY;

  // What is the relative center of the drawing.
  private float centerX = .5f;
  /**
   * Relative position of the geographic center within the drawing. For example, 0.5 of a width of
   * 1080 puts pixelCenterX at 540. The int cast truncates fractions.
   */
  private float centerY = .5f;

  // This is a cached geographic value of the view port.
  private Box viewport;

  // This is the density of the view
  private float density = 1;

  /**
   * Creates a new map view state.
   */
  public MapViewState() {
    // Initial view shown until the owner sets a center and zoom.
    center.setLatitude(49);
    center.setLongitude(6);
    zoom = 7;
  }

  /**
   * Copies an existing map view state.
   * @param source the existing map view state
   */
  public MapViewState(MapViewState source) {
    // The center values go into the copy's own Coordinate, so moving either state's center later
    // does not move the other. The rotation and viewport caches are taken over as they are.
    angle = source.angle;
    center.setLatitude(source.center.getLatitude());
    center.setLongitude(source.center.getLongitude());
    pixelHeight = source.pixelHeight;
    pixelWidth = source.pixelWidth;
    pixelCenterX = source.pixelCenterX;
    pixelCenterY = source.pixelCenterY;
    density = source.density;
    projection = source.projection;
    rotation = source.rotation;
    scale = source.scale;
    viewport = source.viewport;
    zoom = source.zoom;
    centerX = source.centerX;
    centerY = source.centerY;
  }

  /**
   * Returns the current zoom level, which is how many times the map is split
   * up. Examples: zoom 0 shows the world as one tile, zoom 1 as four tiles,
   * zoom 2 as sixteen tiles, etc.
   * @return the current zoom level
   */
  public int getZoom() {
    return zoom;
  }

  /**
   * Sets the current zoom level, which is how many times the map is split up.
   * Examples: zoom 0 shows the world as one tile, zoom 1 as four tiles, zoom 2
   * as sixteen tiles, etc.
   * @param zoom the zoom level
   */
  protected void setZoom(int zoom) {
    this.zoom = zoom;
    // The cached viewport depends on the zoom, so it is rebuilt on the next getViewport call.
    this.viewport = null;
  }

  /**
   * Returns the current angle by which the whole view is rotated.
   * @return the angle by which the whole view is rotated
   */
  public double getAngle() {
    return angle;
  }

  /**
   * Sets the current angle by which the whole view is rotated. The angle is
   * normalized to the range between 0 and 360.
   * @param angle the angle by which the whole view is rotated
   */
  protected void setAngle(double angle) {
    // Brings the angle into 0..360. For example, -30 becomes 330 and 725 becomes 5. Exactly 360 is
    // kept as 360, which rotates the same as 0.
    while (angle < 0) {
      angle += 360;
    }
    while (angle > 360) {
      angle -= 360;
    }
    this.angle = angle;
    // Both caches derive from the angle. getRotation rebuilds the rotation lazily.
    this.rotation = null;
    this.viewport = null;
  }

  /**
   * Returns the scale factor by which the whole view is scaled. 1 means 100%
   * which is the initial value.
   * @return the scale by which the whole view is scaled
   */
  public double getScale() {
    return scale;
  }

  /**
   * Sets the scale factor by which the whole view is scaled. 1 means 100% which
   * is the initial value.
   * @param scale the scale factor by which the whole view is scaled
   */
  protected void setScale(double scale) {
    // The scale must not be 0, because pixelToCoordinate divides by it.
    this.scale = scale;
    this.viewport = null;
  }

  /**
   * Returns the coordinate located at the center of the viewport.
   * @return the coordinate located at the center of the viewport
   */
  public Coordinate getCenter() {
    // Returns a copy, so callers cannot move the center without going through setCenter, which
    // clears the viewport cache.
    Coordinate c = new Coordinate();
    c.setLatitude(center.getLatitude());
    c.setLongitude(center.getLongitude());
    return c;
  }

  /**
   * Sets the coordinate located at the center of the viewport.
   * @param center the coordinate located at the center of the viewport
   */
  protected void setCenter(Coordinate center) {
    // The passed object is stored, not copied. Later changes to it bypass the viewport reset
    // below.
    this.center = center;
    viewport = null;
  }

  /**
   * Returns the width of the drawing (not the view). This will return a value
   * that is X density as high.
   * @return the width of the drawing
   * @see MapViewState#getDensity()
   */
  public int getPixelWidth() {
    return pixelWidth;
  }

  /**
   * Returns the center of the drawing (not the view). This will return a value
   * that is X density as high.
   * @return the center of the drawing
   * @see MapViewState#getDensity()
   */
  public int getPixelCenterX() {
    return pixelCenterX;
  }

  /**
   * Returns the center of the drawing (not the view). This will return a value
   * that is X density as high.
   * @return the center of the drawing
   * @see MapViewState#getDensity()
   */
  public int getPixelCenterY() {
    return pixelCenterY;
  }

  /**
   * Sets the relative horizontal center of the drawing based on its width.
   * @param centerX the relative horizontal center of the drawing
   * @see MapViewState#getPixelWidth()
   */
  public void setCenterX(float centerX) {
    this.centerX = centerX;
    pixelCenterX = (int) (centerX * pixelWidth);
    viewport = null;
  }

  /**
   * Returns the relative horizontal center of the drawing based on its width.
   * @return the relative horizontal center of the drawing
   * @see MapViewState#getPixelWidth()
   */
  public float getCenterX() {
    return centerX;
  }

  /**
   * Sets the relative vertical center of the drawing based on its height.
   * @param centerY the relative vertical center of the drawing
   * @see MapViewState#getPixelHeight()
   */
  public void setCenterY(float centerY) {
    this.centerY = centerY;
    pixelCenterY = (int) (centerY * pixelHeight);
    viewport = null;
  }

  /**
   * Returns the relative vertical center of the drawing based on its height.
   * @return the relative vertical center of the drawing
   * @see MapViewState#getPixelHeight()
   */
  public float getCenterY() {
    return centerY;
  }

  /**
   * Returns the height of the drawing (not the view). This will return a value
   * that is X density as high.
   * @return the height of the drawing
   * @see MapViewState#getDensity()
   */
  public int getPixelHeight() {
    return pixelHeight;
  }

  /**
   * Sets the current pixel dimension of the drawing. This method properly
   * resets the pixel center of the drawing. This should be called if the size
   * of the view changes.
   * @param width the width in pixels
   * @param height the height in pixels
   */
  protected void setPixelDimension(int width, int height) {
    pixelHeight = height;
    pixelWidth = width;
    // Recomputed from the relative center, so after a resize the geographic center stays at the
    // same fraction of the drawing.
    pixelCenterX = (int) (width * centerX);
    pixelCenterY = (int) (height * centerY);
    viewport = null;
  }

  /**
   * Return the rotation component.
   * @return the rotation component
   */
  public InterimRotation getRotation() {
    // Built on first use and kept until setAngle clears it.
    if (rotation == null)
      rotation = new InterimRotation(angle);
    return rotation;
  }

  /**
   * Returns the geographic projection.
   * @return the geographic projection
   */
  public MapProjection getProjection() {
    return projection;
  }

  /**
   * Sets the view density.
   * @param density the density (1 means 1 pixel <=> 1 density-independent
   *        pixel)
   */
  public void setDensity(float density) {
    this.density = density;
    viewport = null;
  }

  /**
   * Returns the view density.
   * @return the density (1 means 1 pixel <=> 1 density-independent pixel)
   */
  public float getDensity() {
    return density;
  }

  /**
   * Translates the pixel location on the drawing into a geographic coordinate,
   * taking scale and rotation into account.
   * @param x the horizontal pixel location
   * @param y the vertical pixel location
   * @return the coordinate as longitude and latitude
   */
  public double[] pixelToCoordinate(float x, float y) {
    final double cx = pixelCenterX;
    final double cy = pixelCenterY;

    // Compensate for the scaling the user did.
    double sx = cx + (x - cx) / scale;
    // coordinateToPixel rotates first and then scales, so the inverse undoes the scale first and
    // then the rotation.
    double sy = cy + (y - cy) / scale;

    // Compensate for the rotation.
    InterimRotation r = getRotation();
    final double x1 = cx + (sx - cx) * r.cosineBackward - (sy - cy) * r.sineBackward;
    final double y1 = cy + (sx - cx) * r.sineBackward + (sy - cy) * r.cosineBackward;

    // Calculate the offset in the drawing in pixels.
    final double dx = x1 - cx;
    // Offset from the pixel center in unscaled, unrotated map pixels.
    final double dy = y1 - cy;

    // Calculate the number of pixels that generally can be plotted.
    final double numberOfPixels = 256 * density * (1 << zoom);

    // Calculate the center of the view P(x, y).
    final double[] center = projection.project(this.center.getLongitude(), this.center.getLatitude());

    // Calculate the correct coordinate from the pixels on the drawing in
    // Mercator system.
    final double px = (center[0] * numberOfPixels + dx) / numberOfPixels;
    // Projected values are in units of the whole map size, so the pixel offset is divided back by
    // numberOfPixels. For example, dx = 655.36 at 65536 pixels moves px by 0.01.
    final double py = (center[1] * numberOfPixels + dy) / numberOfPixels;

    // Reverse the projection back to geo coordinate.
    return projection.unproject(px, py);
  }

  /**
   * Convenience form that allocates a new array of longitude-derived x and latitude-derived y. The
   * overload below writes into a caller's array to avoid allocation.
   */
  public float[] coordinateToPixel(double longitude, double latitude) {
    float[] dest = new float[2];
    coordinateToPixel(longitude, latitude, dest, 0);
    return dest;
  }

  /**
   * Calculates the pixel location of the coordinate on the drawing and writes
   * it into <b>dest</b> at <b>offset</b>.
   */
  public void coordinateToPixel(double longitude, double latitude, float[] dest, int offset) {
    // Calculate the center of the view P(x, y).
    final double[] center = projection.project(this.center.getLongitude(), this.center.getLatitude());

    // Calculate the coordinate from the coordinate in Mercator system.
    final double[] point = projection.project(longitude, latitude);

    // Calculate the number of pixels that generally can be plotted.
    final double numberOfPixels = 256 * density * (1 << zoom);
    final double cx = center[0] * numberOfPixels;
    final double cy = center[1] * numberOfPixels;
    final double px = point[0] * numberOfPixels;
    final double py = point[1] * numberOfPixels;

    // Compensate for the rotation.
    InterimRotation r = getRotation();
    // Rotation around the view center, then scaling, then shifting to the pixel center. This is
    // the exact inverse of pixelToCoordinate.
    final double x2 = (px - cx) * r.cosineForward - (py - cy) * r.sineForward;
    final double y2 = (px - cx) * r.sineForward + (py - cy) * r.cosineForward;
    dest[offset] = (float) (pixelCenterX + x2 * scale);
    dest[offset + 1] = (float) (pixelCenterY + y2 * scale);
  }

  /**
   * Calculates the geographic viewport.
   * @return the geographic viewport
   */
  public Box getViewport() {
    // Cached until setZoom, setAngle, setScale, setCenter, setCenterX, setCenterY, setPixelDimension
    // or setDensity clears it.
    if (viewport == null) {
      // Calculate the four corners of the view.
      final double[] a = pixelToCoordinate(0, 0);
      final double[] b = pixelToCoordinate(pixelWidth, pixelHeight);
      final double[] c = pixelToCoordinate(pixelWidth, 0);
      final double[] d = pixelToCoordinate(0, pixelHeight);

      // Find the boundaries of these points' coordinates.
      final double minX = Math.min(a[0], Math.min(b[0], Math.min(c[0], d[0])));
      final double maxX = Math.max(a[0], Math.max(b[0], Math.max(c[0], d[0])));
      final double minY = Math.min(a[1], Math.min(b[1], Math.min(c[1], d[1])));
      final double maxY = Math.max(a[1], Math.max(b[1], Math.max(c[1], d[1])));

      this.viewport = new Box(minX, minY, maxX, maxY);
    }
    return this.viewport;
  }
}
