/*
 * Options for the compass control: the icon to draw, and a base angle in degrees that is added to
 * the map's rotation when drawing.
 */
package com.jalrivio.android.leafless.control;

import com.jalrivio.android.leafless.icon.Icon;

/**
 * CompassControlを表示するためのオプション
 */
public class CompassControlOptions extends ControlOptions {
    
    /** コントロールを表示するアイコン */
    public Icon icon;
    
    /** 回転軸位置と表示位置が一致した状態でのコントロールの回転角度[Degree] */
    public double angle;
    
    /**
     * 必須パラメータを指定するコンストラクタ
     * @param icon コントロールを表示するアイコン
     */
    public CompassControlOptions(Icon icon) {
        // The other fields keep the ControlOptions defaults: position (0, 0), size (-1, -1), TOP
        // and LEFT.
        this.icon = icon;
    }
    
    /**
     * コピーコンストラクタ
     * @param options コピー元
     */
    public CompassControlOptions(CompassControlOptions options) {
        super(options);
        // The Icon reference is shared, not copied, so both options point to the same icon.
        this.icon = options.icon;
        this.angle = options.angle;
    }
    
}
