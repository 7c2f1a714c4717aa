/*
 * Orders map elements for accessibility traversal, first by element kind and then by where their
 * bounding boxes lie on the map. Elements of different kinds are never equal; only elements of the
 * same rank fall through to the geographic order.
 */
package com.jalrivio.android.leafless;

import com.jalrivio.android.leafless.control.AbstractControl;
import com.jalrivio.android.leafless.layer.AbstractLayer;
import com.jalrivio.android.leafless.marker.Marker;
import com.jalrivio.android.leafless.polyline.Polyline;
import com.jalrivio.library.geometry.wgs.Box;
import com.jalrivio.library.geometry.wgs.Coordinate;

import java.util.Comparator;

public class AccessibleComparator implements Comparator<AbstractElement<?>> {

    @Override
    public int compare(AbstractElement<?> o1, AbstractElement<?> o2) {

        int to1 = getTypeOrder(o1);
        int to2 = getTypeOrder(o2);

        if (to1 == to2) {
            return compare(o1.getBounds(), o2.getBounds());
        } else {
            // The higher rank sorts first: a Marker (3) against a Polyline (1) gives 3 < 1 false,
            // so the result is -1 and the marker comes earlier.
            return to1 < to2 ? 1 : -1;
        }
    }

    /**
     * Ranks are controls 4, markers 3, any other element 2, polylines 1 and layers 0, so controls
     * are visited first and layers last. The checks run top-down, so the first matching type
     * decides the rank.
     */
    protected  int getTypeOrder(AbstractElement<?> o1) {


        if (o1 instanceof AbstractLayer) {
                return 0;
        } else if (o1 instanceof Polyline) {
                return 1;
        } else if (o1 instanceof Marker) {
            return 3;
        } else if (o1 instanceof AbstractControl) {
            return 4;
        } else {
            return 2;
        }
    }

    protected int compare(Box b1, Box b2) {
        // A box whose top edge lies farther north comes first. For example, a box with max
        // latitude 50 comes before one with max latitude 48.
        if (b1.getMax().getLatitude() > b2.getMax().getLatitude()) {
            return -1;
        } else if (b1.getMax().getLatitude() < b2.getMax().getLatitude()) {
            return 1;
        } else {
          // Then west to east, then the box reaching farther south first.
          if (b1.getMin().getLongitude() > b2.getMin().getLongitude()) {
              return 1;
          } else if (b1.getMin().getLongitude() < b2.getMin().getLongitude()) {
              return -1;
          } else if (b1.getMin().getLatitude() < b2.getMin().getLatitude()) {
              return -1;
          } else if (b1.getMin().getLatitude() > b2.getMin().getLatitude()) {
              return 1;
          } else {
              return 0;
          }
        }
    }
}
