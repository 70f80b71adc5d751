package org.wx.share.desktop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.function.Predicate;

import org.wx.share.Phone;

/**
 * A person at the desk: touches as the phone's screen delivers them (MotionEvents at window points,
 * dispatched from the window's root), and the receiver's desktop as its status shows it.
 */
final class Desk {
    private Desk() {
    }

    /** Where v's (x, y) is in its window. */
    static float[] at(View v, float x, float y) {
        int[] w = new int[2];
        v.getLocationInWindow(w);
        return new float[]{w[0] + x, w[1] + y};
    }

    /** One event of a gesture that started at down; xy holds each finger's window point. */
    static void send(View v, long down, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        v.getRootView().dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap at v's (x, y). */
    static void tap(View v, float x, float y) {
        float[] p = at(v, x, y);
        long down = SystemClock.uptimeMillis();
        send(v, down, MotionEvent.ACTION_DOWN, p);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(40));
        send(v, down, MotionEvent.ACTION_UP, p);
    }

    /** A tap in the middle of v, scrolled into sight first, then the time a person takes before the next. */
    static void tap(View v) {
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
        Phone.pass(200);
    }

    /** Whether a TextView under v shows the text. */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger held on v's (x, y) past the long-press time, then moved to (tx, ty) and lifted. */
    static void press(View v, float x, float y, float tx, float ty) {
        long down = SystemClock.uptimeMillis();
        send(v, down, MotionEvent.ACTION_DOWN, at(v, x, y));
        Phone.pass(1300);
        if (tx != x || ty != y) {
            send(v, down, MotionEvent.ACTION_MOVE, at(v, (x + tx) / 2, (y + ty) / 2));
            send(v, down, MotionEvent.ACTION_MOVE, at(v, tx, ty));
        }
        send(v, down, MotionEvent.ACTION_UP, at(v, tx, ty));
        Phone.pass(1100);
    }

    /** The receiver's desktop. */
    static JSONObject screen() {
        return Phone.receiverStatus().getJSONObject("screen");
    }

    static boolean pointer(JSONObject screen, int x, int y) {
        return ("[" + x + "," + y + "]").equals(String.valueOf(screen.get("pointer")));
    }

    /** Waits until the receiver's desktop shows what is expected. */
    static void await(String what, Predicate<JSONObject> cond) {
        Phone.waitFor(what, () -> cond.test(screen()), 5000);
    }
}
