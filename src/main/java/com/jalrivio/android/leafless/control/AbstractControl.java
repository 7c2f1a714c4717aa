/*
 * Base class for map controls that stay fixed on the screen rather than following map coordinates.
 * Position, size and alignment are kept in the options, and each setter calls invalidate() after
 * writing them. A size axis below zero falls back to the subclass's preferred size. Alignment
 * gives a pixel offset from a view edge or its middle, to which the density-scaled position is
 * added. getRegion uses this to build the pixel rectangle for hit testing, and getBounds converts
 * the same rectangle into a coordinate box. Subclasses supply the preferred size, the drawing and
 * the icons array.
 */
package com.jalrivio.android.leafless.control;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.jalrivio.android.leafless.AbstractElement;
import com.jalrivio.android.leafless.MapPoint;
import com.jalrivio.android.leafless.MapViewState;
import com.jalrivio.android.leafless.control.ControlOptions.HorizontalAlignment;
import com.jalrivio.android.leafless.control.ControlOptions.VerticalAlignment;
import com.jalrivio.android.leafless.icon.Icon;
import com.jalrivio.library.geometry.wgs.Box;

/**
 * コントロール機能を実現する要素の抽象クラス
 * 
 * CompassControlなどの派生クラスで実装される
 */
public abstract class AbstractControl<O extends ControlOptions> extends AbstractElement<O> {
    
    /**
     * Empty by default; subclasses replace it with the icons they draw.
     */
    protected Icon[] icons = new Icon[0];
    
    /**
     * コンストラクタ
     * @param options オプション
     */
    public AbstractControl(O options) {
        super(options);
    }
    
    /**
     * コントロールのデフォルトサイズを取得する
     */
    public abstract MapPoint getPreferredSize();
    
    /**
     * コントロールのサイズを取得する
     * @return サイズ
     */
    public MapPoint getSize() {
        // Each axis falls back on its own; for example a size of (-1, 40) with a preferred size of
        // (32, 32) gives (32, 40).
        int x = options.size.getX(), y = options.size.getY();
        MapPoint preferred = getPreferredSize();
        if (x < 0) {
            x = preferred.getX();
        }
        if (y < 0) {
            y = preferred.getY();
        }
        return new MapPoint(x, y);
    }
    
    /**
     * コントロールのサイズを設定する
     * @param size サイズ
     */
    public void setSize(MapPoint size) {
        // The values are copied into the existing point, so the caller's MapPoint is not kept.
        options.size.setX(size.getX());
        options.size.setY(size.getY());
        invalidate();
    }
    
    /**
     * コントロールの位置を取得する
     * @return 位置
     */
    public MapPoint getPosition() {
        // A new point is returned so callers cannot change the position without invalidate() being
        // called.
        return new MapPoint(options.position.getX(), options.position.getY());
    }
    
    /**
     * コントロールの位置を設定する
     * @param pos 位置
     */
    public void setPosition(MapPoint pos) {
        options.position.setX(pos.getX());
        options.position.setY(pos.getY());
        invalidate();
    }
    
    /**
     * 水平方向のアライメント位置を取得する
     * @return 水平方向のアライメント位置
     */
    public HorizontalAlignment getHorizontalAlignment() {
        return options.horizontalAlignment;
    }
    
    /**
     * 水平方向のアライメント位置を設定する
     * @param alignment 水平方向のアライメント位置
     */
    public void setHorizontalAlignment(HorizontalAlignment alignment) {
        options.horizontalAlignment = alignment;
        invalidate();
    }
    
    /**
     * 垂直方向のアライメント位置を取得する
     * @return 垂直方向のアライメント位置
     */
    public VerticalAlignment getVerticalAlignment() {
        return options.verticalAlignment;
    }
    
    /**
     * 垂直方向のアライメント位置を設定する
     * @param alignment 垂直方向のアライメント位置
     */
    public void setVerticalAlignment(VerticalAlignment alignment) {
        options.verticalAlignment = alignment;
        invalidate();
    }
    
    /**
     * 水平方向のオフセットを取得する
     * @return 水平方向のオフセット
     */
    protected int getOffsetX() {
        MapViewState state = getMapViewState();
        HorizontalAlignment ha = options.horizontalAlignment;
        int offsetX = 0;
        // With no map state or no alignment the offset is 0, the same as LEFT.
        if (state != null && ha != null) {
            switch (ha) {
            case LEFT:
                offsetX = 0;
                break;
            case CENTER:
                // Integer division, so a width of 481 gives 240.
                offsetX = state.getPixelWidth() / 2;
                break;
            case RIGHT:
                offsetX = state.getPixelWidth();
                break;
            default:
                offsetX = 0;
            }
        }
        return offsetX;
    }
    
    /**
     * 垂直方向のオフセットを取得する
     * @return 垂直方向のオフセット
     */
    protected int getOffsetY() {
        MapViewState state = getMapViewState();
        VerticalAlignment va = options.verticalAlignment;
        int offsetY = 0;
        if (state != null && va != null) {
            switch (va) {
            case BOTTOM:
                // The control is measured from the bottom edge, so a negative y position is needed
                // to place it above that edge.
                offsetY = state.getPixelHeight();
                break;
            case CENTER:
                offsetY = state.getPixelHeight() / 2;
                break;
            case TOP:
                offsetY = 0;
                break;
            default:
                offsetY = 0;
            }
        }
        return offsetY;
    }
    
    /**
     * シャドウを描画する
     * @param canvas キャンバス
     */
    public void drawShadow(Canvas canvas) {
        // デフォルト実装ではシャドウ機能を提供しない
    }
    
    /**
     * アイコンの配列を取得する
     * @return アイコンの配列
     */
    public Icon[] getIcons() {
        return icons;
    }
    
    @Override
    public Box getBounds() {
        MapViewState state = getMapViewState();
        if (state != null) {
            
            // Only the position and size are scaled; the alignment offsets are already in pixels.
            float density = 1; 
            if (!options.densityIndependent) {
                density = state.getDensity();
            }
            
            float left = getOffsetX() + options.position.getX() * density;
            float top = getOffsetY() + options.position.getY() * density;
            MapPoint size = getSize();
            float width = size.getX() * density;
            float height = size.getY() * density;
            // Both corners are converted, and min and max sort them by value because the
            // projection need not keep screen order; a higher pixel row usually maps to a larger
            // latitude.
            double[] lefttop = state.pixelToCoordinate(left, top);
            double[] rightbottom = state.pixelToCoordinate(left + width, top + height);
            
            double westlong = Math.min(lefttop[0], rightbottom[0]);
            double southlat = Math.min(lefttop[1], rightbottom[1]);
            double eastlong = Math.max(lefttop[0], rightbottom[0]);
            double northlat = Math.max(lefttop[1], rightbottom[1]);
            return new Box(westlong, southlat, eastlong, northlat);
        } else {
            // Without a map state no bounds can be computed, and null is returned.
            return null;
        }
    }
    
    @Override
    public boolean contains(int pixelx, int pixely) {
        // The hit test uses the same pixel rectangle as getRegion.
        return getRegion().contains(pixelx, pixely);
    }
    
    @Override
    public Rect getRegion() {
        MapPoint position = getPosition();
        MapPoint size = getSize();
        MapViewState state = getMapViewState();
        // With no map state the density is 1 and both offsets are 0, so the region is still built
        // from the raw position and size.
        double density = 1;
        if (!options.densityIndependent && state != null) {
            density = state.getDensity();
        }
        // Each edge is truncated to int; for example position (10, 10), size (32, 32), density 1.5
        // with LEFT and TOP gives Rect(15, 15, 63, 63).
        int left = getOffsetX() + (int)(position.getX() * density);
        int top = getOffsetY() + (int)(position.getY() * density);
        int right = (int)(left + size.getX() * density);
        int bottom = (int)(top + size.getY() * density);
        return new Rect(left, top, right, bottom);
    }
}
