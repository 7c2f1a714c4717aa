package com.jalrivio.android.leafless;

import com.jalrivio.library.geometry.wgs.Coordinate;

/**
 * This class contains all the required information for a move event
 * including the start and end point/coordinate combination.
 */
public class MoveEvent extends MapEvent {
  /**
   * Each pixel point is paired with the coordinate at the same spot. All four objects are kept as
   * passed, and the getters return them unchanged.
   */
  private MapPoint sourcePoint;
  private MapPoint targetPoint;
  private Coordinate sourceCoordinate;
  private Coordinate targetCoordinate;

  /**
   * Creates a new move event.
   * @param view the map view
   * @param sourcePoint the starting pixel location
   * @param sourceCoordinate the starting geographical location
   * @param targetPoint the end pixel location
   * @param targetCoordinate the end geographical location
   */
  public MoveEvent(MapView view, MapPoint sourcePoint, Coordinate sourceCoordinate, MapPoint targetPoint, Coordinate targetCoordinate) {
    super(view);
    this.sourcePoint = sourcePoint;
    this.sourceCoordinate = sourceCoordinate;
    this.targetPoint = targetPoint;
    this.targetCoordinate = targetCoordinate;
  }

  /**
   * Return the starting pixel location of the move.
   * @return the starting pixel location of the move
   */
  public MapPoint getSourcePoint() {
    return sourcePoint;
  }

  /**
   * Return the starting geographical location of the move.
   * @return the starting geographical location of the move
   */
  public Coordinate getSourceCoordinate() {
    return sourceCoordinate;
  }

  /**
   * Return the target pixel location of the move.
   * @return the target pixel location of the move
   */
  public MapPoint getTargetPoint() {
    return targetPoint;
  }

  /**
   * Return the target geographical location of the move.
   * @return the target geographical location of the move
   */
  public Coordinate getTargetCoordinate() {
    return targetCoordinate;
  }
}
