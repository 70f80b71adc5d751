/*
 * Uses the display metrics of a Context's resources to convert dp to pixels and to size a 16:9
 * area. It also creates a file together with its parent directories.
 */
package org.wx.share.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;

/**
 * 屏幕尺寸与单位换算
 */
public class UIUtil {

    /**
     * dp 转 px，四舍五入
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values: 10 dp at density 2.75 gives 27.5 +
        // 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 放进屏幕里的最大 16:9 区域的宽高 {宽, 高}，与电脑桌面同比例。
     * 如 1080x2340 竖屏为 {1080, 608}
     */
    public static int[] getWidthAndHeightToSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = Math.round(width * 9f / 16f);
        // Fits the width first; if the 16:9 height is taller than the screen, the height takes the
        // screen's value and the width is recomputed. For example, landscape 2340x1080 gives
        // height 1316 > 1080, so the result is {1920, 1080}.
        if (height > dm.heightPixels) {
            height = dm.heightPixels;
            width = Math.round(height * 16f / 9f);
        }
        return new int[]{width, height};
    }

    /**
     * 文件存在时返回 true；不存在时建好上级目录和文件，成功返回 true
     */
    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            // An existing directory at this path gives false.
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            // Returns false if the file appeared after the exists check.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
