/*
 * Placement settings shared by all controls, kept as public mutable fields. The position is a
 * pixel offset from the point chosen by the vertical and horizontal alignment, and a negative size
 * axis means the control's preferred size is used. The copy constructor gives each copy its own
 * position and size points.
 */
package com.jalrivio.android.leafless.control;

import com.jalrivio.android.leafless.FixedElementOptions;
import com.jalrivio.android.leafless.MapPoint;

/**
 * コントロールを表示するためのオプション
 */
public class ControlOptions extends FixedElementOptions {
    
    /**
     * 垂直方向の位置上の配置基準を表す列挙型
     */
    public enum VerticalAlignment {
        /** 上端 */
        TOP,
        /** 中央 */
        CENTER,
        /** 下端 */
        BOTTOM,
    }
    
    /**
     * 水平方向の位置上の配置基準を表す列挙型
     */
    public enum HorizontalAlignment {
        /** 左端 */
        LEFT,
        /** 中央 */
        CENTER,
        /** 右端 */
        RIGHT,
    }

    /** 地図ビューにおける相対的位置 */
    public MapPoint position = new MapPoint(0, 0);
    
    /** コントロールのサイズ[pixel] (マイナスの場合デフォルトサイズとなる) */
    public MapPoint size = new MapPoint(-1, -1);
    
    /** 垂直方向の位置上の配置基準 */
    public VerticalAlignment verticalAlignment = VerticalAlignment.TOP;
    
    /** 水平方向の位置上の配置基準 */
    public HorizontalAlignment horizontalAlignment = HorizontalAlignment.LEFT;
    
    
    /**
     * デフォルトコンストラクタ
     */
    public ControlOptions() {
        super();
    }
    
    /**
     * コピーコンストラクタ
     * @param options コピー元
     */
    public ControlOptions(ControlOptions options) {
        super(options);
        // New points are made so that setters on the copy, which write into these points, do not
        // change the source options.
        this.position = new MapPoint(options.position.getX(), options.position.getY());
        this.size = new MapPoint(options.size.getX(), options.size.getY());
        this.horizontalAlignment = options.horizontalAlignment;
        this.verticalAlignment = options.verticalAlignment;
    }

}
