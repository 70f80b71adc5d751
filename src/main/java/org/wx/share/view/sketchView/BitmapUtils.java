package org.wx.share.view.sketchView;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers of the sketch board.
 */
public class BitmapUtils {

    /**
     * Scales the bitmap to newWidth x newHeight. With needRecycle the source is recycled when a
     * new bitmap was made from it.
     */
    public static Bitmap createBitmapThumbnail(Bitmap bitmap, boolean needRecycle, int newHeight, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        Bitmap thumbnail = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        if (needRecycle && thumbnail != bitmap) {
            bitmap.recycle();
        }
        return thumbnail;
    }
}
