/*
 * Drives the mouse remote screen end to end under Robolectric. Each test connects from the main
 * screen, opens the remote, sends touches to its views, then polls the receiver's reported state
 * until the matching pointer, click, held-button or wheel change shows up. Counts are read once at
 * the start and later checks compare against them, so leftovers from earlier tests do not matter.
 * Both tests close the screen and drive its lifecycle to destroy before checking how the receiver
 * let go of the mouse.
 */
package org.wx.share.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.wx.share.desktop.Desk.at;
import static org.wx.share.desktop.Desk.await;
import static org.wx.share.desktop.Desk.pointer;
import static org.wx.share.desktop.Desk.press;
import static org.wx.share.desktop.Desk.screen;
import static org.wx.share.desktop.Desk.send;
import static org.wx.share.desktop.Desk.tap;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.signal.sdk.WxSDK;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.ui.main.MainActivity;
import org.wx.share.ui.mouse.MouseActivity;

@RunWith(RobolectricTestRunner.class)
public class MouseRemoteTest {

    @After
    public void leave() {
        // Logs out after each test so the next one connects from scratch; receiver state is not
        // reset here, which is why the checks are relative to counts read at the start.
        WxSDK.logout(null);
        Phone.pass(300);
    }

    @Test
    public void padButtonsAndWheelDriveTheReceiverPointer() {
        MainActivity main = Phone.connect();
        tap(main.findViewById(R.id.rl_mouse));
        MouseActivity mouse = Phone.next(MouseActivity.class, 10000);
        // Captured right after the remote opened; this is the controller destroyed at the end.
        ActivityController<?> screen = Phone.lastScreen;
        // Opening the remote must register this phone as the receiver's mouse user.
        assertTrue(Phone.receiverStatus().getString("mouseUser") != null);
        // Baseline pointer, click counts and wheel value; every later wait compares against these.
        JSONObject before = screen();
        JSONArray at = before.getJSONArray("pointer");
        int x = at.getIntValue(0), y = at.getIntValue(1);
        int left = before.getJSONObject("clicks").getIntValue("left");
        int right = before.getJSONObject("clicks").getIntValue("right");
        int wheel = before.getIntValue("wheel");

        // Moving on the pad moves the pointer by as much; a tap clicks left, a long press right.
        View pad = mouse.findViewById(R.id.mymouseview);
        // All events of one gesture share this down time. The finger goes 100,100 to 130,90 to
        // 150,130, so the total is 30+20=50 across and -10+40=30 down.
        long down = SystemClock.uptimeMillis();
        send(pad, down, MotionEvent.ACTION_DOWN, at(pad, 100, 100));
        send(pad, down, MotionEvent.ACTION_MOVE, at(pad, 130, 90));
        send(pad, down, MotionEvent.ACTION_MOVE, at(pad, 150, 130));
        send(pad, down, MotionEvent.ACTION_UP, at(pad, 150, 130));
        await("the pointer moved by 50,30", s -> pointer(s, x + 50, y + 30));
        tap(pad, 60, 60);
        await("a left click", s -> s.getJSONObject("clicks").getIntValue("left") == left + 1);
        // A press held at one spot makes the right click; the pointer must still sit where the
        // move left it.
        press(pad, 60, 60, 60, 60);
        await("a right click", s -> s.getJSONObject("clicks").getIntValue("right") == right + 1);
        assertTrue(pointer(screen(), x + 50, y + 30));
        // A touch that the system takes back (cancelled) clicks nothing, however long it is held.
        down = SystemClock.uptimeMillis();
        send(pad, down, MotionEvent.ACTION_DOWN, at(pad, 60, 60));
        send(pad, down, MotionEvent.ACTION_CANCEL, at(pad, 60, 60));
        // Time runs on well past the press above, yet the right count must stay at its first
        // increase.
        Phone.pass(1500);
        assertEquals("no click after a cancel", right + 1, screen().getJSONObject("clicks").getIntValue("right"));

        // The left button holds while the finger is on it; the right button clicks.
        View leftButton = mouse.findViewById(R.id.tv_leftm);
        down = SystemClock.uptimeMillis();
        // While the finger is down, the receiver's pressed list holds exactly "left".
        send(leftButton, down, MotionEvent.ACTION_DOWN, at(leftButton, 20, 20));
        await("left held", s -> "[\"left\"]".equals(s.getJSONArray("pressed").toJSONString()));
        send(leftButton, down, MotionEvent.ACTION_UP, at(leftButton, 20, 20));
        // Lifting releases the button and counts as a click: left + 2, one from the pad tap and
        // one from this hold.
        await("left let go", s -> s.getJSONArray("pressed").isEmpty() && s.getJSONObject("clicks").getIntValue("left") == left + 2);
        tap(mouse.findViewById(R.id.tv_rightm));
        await("a second right click", s -> s.getJSONObject("clicks").getIntValue("right") == right + 2);

        // Up the wheel strip twice its step scrolls two notches up, down once one back.
        View strip = mouse.findViewById(R.id.fl_wheel);
        down = SystemClock.uptimeMillis();
        // From y 50 the finger goes up 60 to -10, up 60 more to -70, then back down 65 to -5; the
        // net wheel change must be +120.
        send(strip, down, MotionEvent.ACTION_DOWN, at(strip, 20, 50));
        send(strip, down, MotionEvent.ACTION_MOVE, at(strip, 20, -10));
        send(strip, down, MotionEvent.ACTION_MOVE, at(strip, 20, -70));
        send(strip, down, MotionEvent.ACTION_MOVE, at(strip, 20, -5));
        send(strip, down, MotionEvent.ACTION_UP, at(strip, 20, -5));
        await("the wheel turned", s -> s.getIntValue("wheel") == wheel + 120);

        // Back leaves the remote and gives the mouse back.
        mouse.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mouse.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(mouse.isFinishing());
        // The release is checked only once the lifecycle reaches destroy: mouseUser must clear
        // within 5 s and no button may stay pressed.
        screen.pause().stop().destroy();
        Phone.waitFor("the mouse given back", () -> Phone.receiverStatus().get("mouseUser") == null, 5000);
        assertEquals(0, screen().getJSONArray("pressed").size());
    }

    @Test
    public void titleBarBackGivesTheMouseBackOnce() {
        MainActivity main = Phone.connect();
        tap(main.findViewById(R.id.rl_mouse));
        MouseActivity mouse = Phone.next(MouseActivity.class, 10000);
        // Here the title-bar back button closes the remote.
        tap(mouse.findViewById(R.id.iv_bar_back));
        assertTrue(mouse.isFinishing());
        Phone.lastScreen.pause().stop().destroy();
        // Gives the last request time to reach the receiver before its log is read.
        Phone.pass(500);
        JSONArray requests = Phone.receiverStatus().getJSONArray("requests");
        // The last two logged requests must be type 8 then type 9, so tearing the screen down
        // after the tap added nothing after them.
        assertEquals("the start, then one stop", 8, requests.getJSONObject(requests.size() - 2).getIntValue("type"));
        assertEquals(9, requests.getJSONObject(requests.size() - 1).getIntValue("type"));
    }
}
