package org.wx.share.view.sketchView;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 描　　述：黑板设置相关数据
 */
public class SketchData {
    /** 笔画记录对象列表，作为撤销用*/
    public List<List<StrokeRecord>> strokeRecordList = new ArrayList<>(new ArrayList());
    /** 笔画记录对象列表，作为恢复用*/
    public List<List<StrokeRecord>> strokeRedoList = new ArrayList<>(new ArrayList());
    /*** 照片记录对象列表*/
    public  List<PhotoRecord> photoRecordList = new ArrayList<PhotoRecord>();
    /*** 黑板背景图片*/
    public Bitmap backgroundBM = null;
    /*** 缩略图*/
    public Bitmap thumbnailBM = null;

    /** 笔画类型
     * 1.STROKE_TYPE_ERASER = 1;橡皮
     * 2.STROKE_TYPE_DRAW = 2;画笔
     * 3.STROKE_TYPE_LINE = 3;直线
     * 4.STROKE_TYPE_CIRCLE = 4;圆弧
     * 5.STROKE_TYPE_RECTANGLE = 5;矩形
     * 6.STROKE_TYPE_TEXT = 6;文本
     * 7.STROKE_TYPE_NULL = 7; 空笔画
     */
    public int strokeType =  StrokeRecord.STROKE_TYPE_DRAW;

    /** 黑板编辑模式*/
    public int editMode =  SketchView.EDIT_STROKE;
}
