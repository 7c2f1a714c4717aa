package com.jalrivio.android.leafless.circle;

/**
 * 半径の測定単位を規定する
 * 実際にその半径が意味するものは円を表示するElementによって
 * 異なるのでその解釈はElementに依存する
 */
public enum CircleUnit {
    /** メートル単位 */
    METER,
    /** ピクセル単位 */
    PIXEL,
}
