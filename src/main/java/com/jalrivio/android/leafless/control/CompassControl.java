/*
 * Draws a compass as an icon bitmap that turns with the map, rotated about the center of the
 * control's rectangle by the options' angle plus the map's angle. Object and shadow go through the
 * same drawImage routine, once with the icon image and once with its shadow image. The preferred
 * size comes from the icon image's declared size, with the bitmap's dimensions used for any
 * negative axis. The image's anchor, scaled to the control size, is placed on the rotation point.
 */
package com.jalrivio.android.leafless.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.jalrivio.android.leafless.MapPoint;
import com.jalrivio.android.leafless.MapViewState;
import com.jalrivio.android.leafless.icon.Icon;
import com.jalrivio.android.leafless.icon.IconImage;

/**
 * コンパスコントロールを表示する要素
 * 地図の現在の向きを表す方位コントロール
 * Icon要素が持つオプションのうち、
 *  重要なもの: iconImage, shadowImage, getAnchor()
 * icon.getIconImage().getSize()に設定されているサイズが使用される
 */
public class CompassControl extends AbstractControl<CompassControlOptions> {
    
    /**
     * コンストラクタ
     * @param options オプション
     */
    public CompassControl(CompassControlOptions options) {
        // The options are copied, but the copy shares the same Icon, which also becomes the only
        // entry in icons.
        super(new CompassControlOptions(options));
        this.icons = new Icon[] {options.icon};
    }
    
    /**
     * 方位コントロールのアイコンを設定する
     * @param icon アイコン
     */
    public void setIcon(Icon icon) {
        options.icon = icon;
        // icons holds only this icon, so it is updated together with the options.
        icons[0] = icon;
        invalidate();
    }
    
    /**
     * 方位コントロールのアイコンを取得する
     * @return icon アイコン
     */
    public Icon getIcon() {
        return options.icon;
    }
    
    @Override
    public MapPoint getPreferredSize() {
        // Negative declared axes take the bitmap's dimensions; if there is no bitmap the negative
        // value is returned unchanged.
        MapPoint s = options.icon.getIconImage().getSize();
        Bitmap b = options.icon.getIconImage().getBitmap();
        int x = s.getX();
        int y = s.getY();
        if (x < 0 && b != null) {
            x = b.getWidth();
        }
        if (y < 0 && b != null) {
            y = b.getHeight();
        }
        return new MapPoint(x, y);
    }
    
    @Override
    public void drawObject(Canvas canvas) {
        MapViewState state = getMapViewState();
        IconImage image = options.icon.getIconImage();
        if (state != null && image != null) {
            drawImage(canvas, state, image);
        }
    }
    
    @Override
    public void drawShadow(Canvas canvas) {
        MapViewState state = getMapViewState();
        IconImage image = options.icon.getShadowImage();
        if (state != null && image != null) {
            drawImage(canvas, state, image);
        }
    }
    
    protected void drawImage(Canvas canvas, MapViewState state, IconImage image) {
        Bitmap b = image.getBitmap();
        if (b != null) {
            // save and restore keep the translation and rotation from affecting anything drawn
            // later on the canvas.
            canvas.save();
            
            MapPoint position = getPosition();
            MapPoint size = getSize();
            
            float density = options.densityIndependent ? 1.0f : state.getDensity();
            
            // basePointはピクセル座標
            float basePointX = getOffsetX() + density * position.getX() + density * size.getX() / 2;
            // The base point is the center of the control's rectangle in pixels; for example
            // position (10, 10) and size (40, 40) at density 1 with LEFT and TOP give (30, 30).
            float basePointY = getOffsetY() + density * position.getY() + density * size.getY() / 2; 
            
            canvas.translate(basePointX, basePointY);
            // Canvas.rotate takes degrees and turns about the base point, since the origin has
            // just been moved there.
            canvas.rotate((float) (options.angle + state.getAngle()));
            
            // The scale from the image's declared size to the control size moves the anchor into
            // control space; for example size 64, image size 32 and anchor 16 give a scale of 2
            // and aX of 32, so the bitmap's middle sits on the rotation point.
            float sX = (float)size.getX() / image.getSize().getX();
            float sY = (float)size.getY() / image.getSize().getY();
            int aX = (int) (image.getAnchor().getX() * sX * density);
            int aY = (int) (image.getAnchor().getY() * sY * density);
            
            Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
            int w = (int) (size.getX() * density);
            // A negative size falls back to the bitmap's own width, scaled by density; the same
            // applies to the height.
            if (w < 0) {
                w = (int) (b.getWidth() * density);
            }
            int h = (int) (size.getY() * density);
            if (h < 0) {
                h = (int) (b.getHeight() * density);
            }
            // The destination is shifted by the anchor so that the anchor lands on the translated
            // origin.
            Rect dest = new Rect(-aX, -aY, -aX + w, -aY + h);
            // The whole bitmap is stretched into the destination rectangle.
            canvas.drawBitmap(b, src, dest, null);
            canvas.restore();
        }
    }
}
