/*
 * Plain data holder for one board stroke: its type code, path and paint, a rectangle, and for text
 * the string, its width and its offsets. The constructor sets only the type; every other field is
 * public and filled in by callers.
 */
package org.wx.share.view.sketchView;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

/**
 * 描　　述：笔画记录
 */
public class StrokeRecord {

    /**
     * Type codes 1 to 7; SketchData.strokeType starts as STROKE_TYPE_DRAW.
     */
    public static final int STROKE_TYPE_ERASER = 1;
    public static final int STROKE_TYPE_DRAW = 2;
    public static final int STROKE_TYPE_LINE = 3;
    public static final int STROKE_TYPE_CIRCLE = 4;
    public static final int STROKE_TYPE_RECTANGLE = 5;
    public static final int STROKE_TYPE_TEXT = 6;
    public static final int STROKE_TYPE_NULL = 7;

    /*** 唯一标识*/
    public String uId;
    /*** 模式*/
    public int mode;
    /*** 笔画类型*/
    public int type;
    /*** 路径*/
    public Path path;
    /*** 画笔*/
    public Paint paint;
    /*** 文本画笔*/
    public TextPaint textPaint;
    /*** 矩形*/
    public RectF rect;

    /*** 文字*/
    public String text;
    /*** 文字长度*/
    public int textWidth;
    /*** 横向偏移量*/
    public int textOffX;
    /*** 纵向偏移量*/
    public int textOffY;

    public  boolean isClear = false;

    public boolean isShow;

    public StrokeRecord(int strokeType) {
        type = strokeType;
    }
}
