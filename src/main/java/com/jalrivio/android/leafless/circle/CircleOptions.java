package com.jalrivio.android.leafless.circle;

import android.graphics.Paint;

import com.jalrivio.android.leafless.FixedElementOptions;

/**
 * 円を表示するためのオプション
 * 
 * 線の表示について
 * ・linePaintにnull以外が指定されている場合は線を表示する
 * ・表示に使用される線はlinePaintに指定されているPaintオブジェクトから取得される
 * ・初期値ではストローク部分は幅5，色は青になる
 * 
 * 円内の塗りつぶしについて
 * ・fillPaintにnull以外が指定されている場合は円の内部を塗りつぶす
 * ・線の表示はlinePaintに従う
 * ・初期値ではnull
 * 
 * デフォルトのlinePaintの設定は
 *  color: blue, style: STROKE, alpha: 128
 */
@SuppressWarnings("nls")
public class CircleOptions extends FixedElementOptions {
    /**
     * This is a shared template. Each options object gets its own copy, so changing one linePaint
     * never changes the default.
     */
    private static final Paint DEFAULT_PAINT = new Paint();
    static {
        DEFAULT_PAINT.setColor(0xff0000ff);
        DEFAULT_PAINT.setStrokeWidth(5);
        DEFAULT_PAINT.setStrokeMiter(4);
        DEFAULT_PAINT.setStrokeJoin(Paint.Join.ROUND);
        DEFAULT_PAINT.setStyle(Paint.Style.STROKE);
        // setAlpha must follow setColor, because setColor also sets alpha to 0xff.
        DEFAULT_PAINT.setAlpha(128);
    }
    
    /** 円を表示するPaint */
    public Paint linePaint = new Paint(DEFAULT_PAINT);
    /** 円の内部を塗りつぶすPaint */
    public Paint fillPaint;
    
    /**
     * デフォルトコンストラクタ
     */
    public CircleOptions() {
        super();
    }
    
    /**
     * コピーコンストラクタ
     * @param options コピー元
     */
    public CircleOptions(CircleOptions options) {
        super(options);
        // A null linePaint is copied as null, so the copy draws no outline either.
        if (options.linePaint != null) {
            this.linePaint = new Paint(options.linePaint);
        } else {
            this.linePaint = null;
        }
        if (options.fillPaint != null) {
            this.fillPaint = new Paint(options.fillPaint);
        }
    }
    
}
