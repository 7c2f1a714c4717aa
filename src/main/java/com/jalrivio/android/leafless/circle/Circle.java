/*
 * Draws a circle on the map canvas around a WGS coordinate, with a radius given either in meters
 * on the ground or in screen pixels, as chosen by the unit. Setters change the center, radius or
 * unit and then call invalidate(). For drawing, the center is projected to pixels through the
 * MapViewState and the radius is turned into pixels. The fill is drawn first, then a
 * density-scaled copy of the line paint. getBounds turns the radius into degrees and builds a box
 * around the center, which collapses to the center point when there is no map state.
 */
package com.jalrivio.android.leafless.circle;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalrivio.android.leafless.AbstractElement;
import com.jalrivio.android.leafless.MapViewState;
import com.jalrivio.library.geometry.wgs.Box;
import com.jalrivio.library.geometry.wgs.Coordinate;
import com.jalrivio.library.geometry.wgs.HaversineDistance;

/**
 * wgs座標系での円を実現する要素
 * 
 * unitに従って円のサイズの指定方法が変えられる
 * CircleOptionsの設定が反映される
 * ・linePaintが指定されていれば、円のストロークをPaintで表示する
 * ・fillPaintが指定されていれば、円のフィルをPaintで表示する
 */
public class Circle extends AbstractElement<CircleOptions> {
    
    /** 円の中心の座標 */
    protected Coordinate center = new Coordinate();
    /** 円の半径 */
    protected double radius = 1.0;
    /** 半径の測定単位 */
    protected CircleUnit unit = CircleUnit.METER;
    
    /**
     * コンストラクタ
     * @param options オプション
     */
    public Circle(CircleOptions options) {
        // The options are copied, and the copy constructor makes new Paint objects, so later
        // changes to the caller's options or paints do not affect this circle.
        super(new CircleOptions(options));
    }
    
    /**
     * 中心の座標を取得する
     * @return 中心の座標
     */
    public Coordinate getCenter() {
        // A new Coordinate is returned so callers cannot move the circle without going through a
        // setter that calls invalidate().
        return new Coordinate(center.getLongitude(), center.getLatitude());
    }
    
    /**
     * 中心の緯度を設定する
     * @param latitude 緯度
     */
    public void setLatitude(double latitude) {
        center.setLatitude(latitude);
        invalidate();
    }
    
    /**
     * 中心の経度を設定する
     * @param longitude 経度
     */
    public void setLongitude(double longitude) {
        center.setLongitude(longitude);
        invalidate();
    }
    
    /**
     * 中心の座標を設定する
     * @param center 中心の座標
     */
    public void setCenter(Coordinate center) {
        // The values are copied rather than the reference kept, so later changes to the passed
        // object do not move the circle.
        this.center.setLatitude(center.getLatitude());
        this.center.setLongitude(center.getLongitude());
        invalidate();
    }
    
    /**
     * 半径を取得する
     * @return 半径
     */
    public double getRadius() {
        return radius;
    }
    
    /**
     * 半径の単位を取得する
     * @return 半径の単位
     */
    public CircleUnit getUnit() {
        return unit;
    }
    
    
    /**
     * 半径を設定する
     * @param radius 半径
     * @param unit 半径の単位
     */
    public void setRadius(double radius, CircleUnit unit) {
        // Radius and unit are set together because the number only has meaning with its unit; the
        // value is not checked, so zero or negative radii are stored as given.
        this.radius = radius;
        this.unit = unit;
        invalidate();
    }
    
    /**
     * デンシティが考慮されたlinePaintを取得する
     * @param state 地図ビューの状態
     * @return デンシティが考慮されたlinePaint
     */
    private Paint getPaint(MapViewState state) {
        // A copy is scaled so options.linePaint keeps its own width; for example a width of 5 at
        // density 2 draws a 10-pixel stroke.
        Paint paint = new Paint(options.linePaint);
        float density = options.densityIndependent ? 1 : state.getDensity();
        paint.setStrokeWidth(paint.getStrokeWidth() * density);
        return paint;
    }
    
    @Override
    public void drawObject(Canvas canvas) {
        MapViewState state = getMapViewState();
        // Without a map state there is no projection, so nothing is drawn.
        if (state != null) {
            float[] centerPos = state.coordinateToPixel(center.getLongitude(), center.getLatitude());
            float radius = getPixelRadius(state);
            
            // The fill goes first so that the outline is painted on top of it.
            if (options.fillPaint != null) {
                canvas.drawCircle(centerPos[0], centerPos[1], radius, options.fillPaint);
            }
            if (options.linePaint != null) {
                canvas.drawCircle(centerPos[0], centerPos[1], radius, getPaint(state));
            }
        }
    }
    
    /**
     * 半径をピクセル単位に合わせて取得する
     * @param state 地図ビューの状態
     * @return 半径のピクセル表現
     */
    protected float getPixelRadius(MapViewState state) {
        switch (unit) {
        case METER:
            // The meter radius is turned into degrees of longitude, the point that far east of the
            // center is projected, and the pixel distance between the two projected points becomes
            // the radius; using the full distance keeps the result correct even when the
            // projection does not map east to the plain x axis.
            double longitudeRadius = getLongitudeRadius(state);
            float[] centerPixel = state.coordinateToPixel(
                    center.getLongitude(), center.getLatitude());
            float[] rightEdgePixel = state.coordinateToPixel(
                    center.getLongitude() + longitudeRadius, center.getLatitude());
            float dx = centerPixel[0] - rightEdgePixel[0];
            float dy = centerPixel[1] - rightEdgePixel[1];
            return (float) Math.sqrt(dx * dx + dy * dy);
        case PIXEL:
            float density = options.densityIndependent ? 1 : state.getDensity();
            // For example a radius of 10 at density 1.5 gives 15 pixels; with densityIndependent
            // the radius is used as is.
            return (float) (radius * density);
        default:
            // Reached only for a unit constant that has no case here.
            throw new RuntimeException("Invalid radius mode (" + unit + ").");  //$NON-NLS-1$//$NON-NLS-2$
        }
    }
    
    /**
     * 半径を経度単位に合わせて取得する
     * @param state 地図ビューの状態
     * @return 半径の経度単位
     */
    protected double getLongitudeRadius(MapViewState state) {
        switch (unit) {
        case METER:
            // 補間
            double dx = 0.001;
            double dlong = HaversineDistance.getDistance(center.getLongitude(), center.getLatitude(), center.getLongitude() + dx, center.getLatitude());
            return dx / dlong * radius;
        case PIXEL:
            // The pixel radius is stepped to the right of the projected center and converted back,
            // and the straight-line distance in degrees between that point and the center is the
            // result.
            float pixelRadius = getPixelRadius(state);
            float[] centerPixel = state.coordinateToPixel(center.getLongitude(), center.getLatitude());
            double[] radiusPos = state.pixelToCoordinate(centerPixel[0] + pixelRadius, centerPixel[1]);
            double dlat = radiusPos[1] - center.getLatitude();
            double dlng = radiusPos[0] - center.getLongitude();
            return Math.sqrt(dlat * dlat + dlng * dlng);
        default:
            throw new RuntimeException("Invalid radius unit (" + unit + ")."); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    @Override
    public Box getBounds() {
        MapViewState state = getMapViewState();
        if (state != null) {
            // The same degree value is used for both the latitude and the longitude span, so the
            // box is square in degrees.
            double d = getLongitudeRadius(state);
            double minlong = center.getLongitude() - d;
            double maxlong = center.getLongitude() + d;
            double minlat = center.getLatitude()- d;
            double maxlat = center.getLatitude() + d;
            return new Box(minlong, minlat, maxlong, maxlat);
        } else {
            return new Box(center, center);
        }
    }
}
