package com.jalrivio.android.leafless;

import com.jalrivio.library.geometry.wgs.Coordinate;

/**
 * Event type for tap/ touch events.
 */
public class TouchEvent extends MapEvent {
  /**
   * The point and coordinate are kept as passed, and the getters return the same objects.
   */
  private MapPoint point;
  private Coordinate coordinate;

  /**
   * Creates a touch event from the input parameters.
   * @param view the view
   * @param point the pixel location of the touch event
   * @param c the geographical location of the event
   */
  public TouchEvent(MapView view, MapPoint point, Coordinate c) {
    super(view);
    this.point = point;
    this.coordinate = c;
  }

  /**
   * Returns the geographic location of the event.
   * @return the geographical location of the event
   */
  public Coordinate getCoordinate() {
    return coordinate;
  }

  /**
   * Returns the pixel location of the event.
   * @return the pixel location of the event
   */
  public MapPoint getPoint() {
    return point;
  }
}
