/*
 * Holds a bitmap with its source rectangle and a transform matrix.
 */
package org.wx.share.view.sketchView;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class PhotoRecord {
    public Bitmap bitmap;
    public RectF photoRectSrc = new RectF();
    public Matrix matrix;
}
