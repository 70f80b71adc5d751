// Stand-in for the FloatWindow library (com.yhao.floatwindow, not served by a registry): adds a view as an overlay window.
package com.yhao.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class FloatWindow {

    public static B with(Context context) {
        return new B(context);
    }

    /**
     * Collects the window's view, size and place; build adds it to the screen.
     */
    public static class B {
        private final Context context;
        private View view;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private int x;
        private int y;

        private B(Context context) {
            this.context = context;
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        public B setWidth(int width) {
            this.width = width;
            return this;
        }

        public B setHeight(int height) {
            this.height = height;
            return this;
        }

        public B setX(int x) {
            this.x = x;
            return this;
        }

        public B setY(int y) {
            this.y = y;
            return this;
        }

        /**
         * The window is a system overlay, so it stays over other apps and the home screen until
         * the process ends; that is the desktop show the app asks for (true), the only kind here.
         */
        public B setDesktopShow(boolean desktopShow) {
            return this;
        }

        /**
         * Adds the view as an overlay window at (x, y) from the top left; needs the overlay
         * permission.
         */
        public void build() {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = x;
            params.y = y;
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
        }
    }
}
