/*
 * Tests the desktop sync screen from start to close. A fake H.264 decoder records the NAL type of
 * every buffer. Touches, pen strokes, typed text and a pinch zoom are sent through Desk, and each
 * effect is read back from the receiver's reported desktop. The second test has another phone hold
 * the desktop, so sync and the mouse remote are both refused with a popup and nothing starts.
 * Every test logs out in leave() so the next one starts fresh.
 */
package org.wx.share.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.wx.share.desktop.Desk.at;
import static org.wx.share.desktop.Desk.await;
import static org.wx.share.desktop.Desk.pointer;
import static org.wx.share.desktop.Desk.press;
import static org.wx.share.desktop.Desk.screen;
import static org.wx.share.desktop.Desk.send;
import static org.wx.share.desktop.Desk.tap;

import android.content.Intent;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanodor.screenshare.screenshare;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.signal.sdk.WxSDK;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.ui.desktopsync.DesktopSyncActivity;
import org.wx.share.ui.main.MainActivity;
import org.wx.share.view.CustomPopup;

@RunWith(RobolectricTestRunner.class)
public class DesktopSyncTest {
    /** The NAL unit type of each buffer the phone's H.264 decoder was given. */
    private final List<Integer> decoded = new ArrayList<>();

    @After
    public void leave() {
        WxSDK.logout(null);
        Phone.pass(300);
    }

    @Test
    public void receiverDesktopPlaysAndTouchesKeysAndPenDriveIt() {
        // Registers a fake AVC decoder with Robolectric's MediaCodec shadow; each input buffer
        // passes through the lambda.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(65536, 65536,
                (in, out) -> {
                    synchronized (decoded) {
                        // Reads the byte after the 4-byte start code; its low five bits are the
                        // H.264 NAL unit type.
                        decoded.add(in.get(in.position() + 4) & 0x1f);
                    }
                    // Copies the input to the output unchanged, so the decoder passes frames
                    // straight through.
                    out.put(in);
                }));
        MainActivity main = Phone.connect();
        tap(main.findViewById(R.id.rl_desktopsync));
        DesktopSyncActivity sync = Phone.next(DesktopSyncActivity.class, 10000);
        // The sync screen's controller is kept so the test can tear it down itself after the
        // close.
        ActivityController<?> screen = Phone.lastScreen;

        // The surface comes up: the receiver's desktop, config then key frames, reaches the decoder.
        SurfaceView surface = (SurfaceView) ((ViewGroup) sync.findViewById(R.id.rl_surface)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Iterates a copy, so a callback that adds or removes callbacks can't disturb the loop.
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
            c.surfaceCreated(holder);
        }
        Phone.waitFor("the desktop decoded", () -> {
            synchronized (decoded) {
                // Under H.264, type 7 is a sequence parameter set and type 5 a key frame; the wait
                // needs at least one 7 and two 5s.
                return decoded.contains(7) && decoded.stream().filter(t -> t == 5).count() >= 2;
            }
        }, 10000);
        assertTrue(screen().getIntValue("frames") >= 2);

        // Taps, a double tap, a long press and a drag on the desktop, at desktop coordinates.
        View sketch = ((ViewGroup) sync.findViewById(R.id.rl_sketch)).getChildAt(0);
        // The touch layer is 320 wide, and the receiver's points below are six times the sketch's:
        // (40, 30) becomes (240, 180).
        assertEquals(320, sketch.getWidth());
        // Counts from where the receiver's desktop stands: other tests may have driven it already.
        JSONObject before = screen();
        // Baselines from the receiver's current counters, so every later check compares against
        // the count before this test, plus one.
        int left = before.getJSONObject("clicks").getIntValue("left"), right = before.getJSONObject("clicks").getIntValue("right");
        int doubleClicks = before.getIntValue("doubleClicks"), drags = before.getIntValue("drags");
        tap(sketch, 40, 30);
        await("a click at 240,180", s -> s.getJSONObject("clicks").getIntValue("left") == left + 1 && pointer(s, 240, 180));
        // Waits past a second so this tap is kept apart from the double tap that follows.
        Phone.pass(1100);
        tap(sketch, 100, 60);
        // Two taps one pixel apart make a double click placed at the first tap: (100, 60) × 6 =
        // (600, 360).
        tap(sketch, 101, 61);
        await("a double click at 600,360", s -> s.getIntValue("doubleClicks") == doubleClicks + 1 && pointer(s, 600, 360));
        // Held with no movement, the press becomes a right click at (150, 90) × 6 = (900, 540).
        press(sketch, 150, 90, 150, 90);
        await("a right click at 900,540", s -> s.getJSONObject("clicks").getIntValue("right") == right + 1 && pointer(s, 900, 540));
        // Held and then moved from (20, 20) to (60, 100), the press becomes a drag ending at (360,
        // 600).
        press(sketch, 20, 20, 60, 100);
        await("a drag to 360,600", s -> s.getIntValue("drags") == drags + 1 && pointer(s, 360, 600));
        // The drag must leave no button still held on the desktop.
        assertTrue(screen().getJSONArray("pressed").isEmpty());
        // A touch that the system takes back (cancelled) clicks nothing, however long it is held.
        int rights = screen().getJSONObject("clicks").getIntValue("right");
        long down = SystemClock.uptimeMillis();
        send(sketch, down, MotionEvent.ACTION_DOWN, at(sketch, 150, 90));
        send(sketch, down, MotionEvent.ACTION_CANCEL, at(sketch, 150, 90));
        // 1500 ms is longer than the 1300 ms hold that press() uses for a right click, yet the
        // cancel must still produce none.
        Phone.pass(1500);
        assertEquals("no click after a cancel", rights, screen().getJSONObject("clicks").getIntValue("right"));

        // The keyboard button: the typed text goes to the desktop.
        tap(sync.findViewById(R.id.btn_key));
        View dialog = Phone.dialog();
        ((EditText) dialog.findViewById(R.id.et_send)).setText("hi 桌面");
        tap(dialog.findViewById(R.id.bt_send));
        // The text, including its non-ASCII characters, must reach the desktop unchanged.
        await("the typed text", s -> "hi 桌面".equals(s.getString("text")));

        // The pen in blue draws a stroke; clear, undo, redo and select follow it on the desktop.
        tap(sync.findViewById(R.id.btn_pen));
        PopupWindow colours = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(colours.isShowing());
        tap(colours.getContentView().findViewById(R.id.stroke_color_blue));
        down = SystemClock.uptimeMillis();
        // Four events give a four-point stroke, mapped from (50, 50) and (110, 70) to (300, 300)
        // and (660, 420).
        send(sketch, down, MotionEvent.ACTION_DOWN, at(sketch, 50, 50));
        send(sketch, down, MotionEvent.ACTION_MOVE, at(sketch, 80, 60));
        send(sketch, down, MotionEvent.ACTION_MOVE, at(sketch, 110, 70));
        send(sketch, down, MotionEvent.ACTION_UP, at(sketch, 110, 70));
        // Drawing on the sketch must close the colour popup.
        assertFalse(colours.isShowing());
        await("a blue stroke from 300,300 to 660,420", s -> {
            JSONArray strokes = s.getJSONArray("strokes");
            // Anything but exactly one stroke uses an empty object, which fails every check below.
            JSONObject k = strokes.size() == 1 ? strokes.getJSONObject(0) : new JSONObject();
            return "#0000FF".equals(k.getString("color")) && k.getIntValue("points") == 4 && k.getBooleanValue("done")
                    && "[300,300]".equals(String.valueOf(k.get("first"))) && "[660,420]".equals(String.valueOf(k.get("last")));
        });
        tap(sync.findViewById(R.id.btn_clear));
        await("the strokes cleared", s -> s.getJSONArray("strokes").isEmpty());
        tap(sync.findViewById(R.id.btn_undo));
        // Undo brings back the one stroke the clear removed, and redo removes it again.
        await("the clear undone", s -> s.getJSONArray("strokes").size() == 1);
        tap(sync.findViewById(R.id.btn_redo));
        await("the clear redone", s -> s.getJSONArray("strokes").isEmpty());
        tap(sync.findViewById(R.id.btn_select));
        await("the pen put down", s -> !s.getBooleanValue("pen"));

        // Two fingers spreading zoom the picture and the touch layer alike; a tap then lands where it shows.
        float[] a = at(sketch, 130, 90);
        float[] b = at(sketch, 190, 90);
        down = SystemClock.uptimeMillis();
        send(sketch, down, MotionEvent.ACTION_DOWN, a);
        // The pointer index is shifted into the action, so this is finger 1 going down while
        // finger 0 stays put.
        send(sketch, down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, a[0], a[1], b[0], b[1]);
        send(sketch, down, MotionEvent.ACTION_MOVE, a[0], a[1], b[0], b[1]);
        // Each finger moves 30 px outward, so the gap grows from 60 to 120.
        send(sketch, down, MotionEvent.ACTION_MOVE, a[0] - 30, a[1], b[0] + 30, b[1]);
        send(sketch, down, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, a[0] - 30, a[1], b[0] + 30, b[1]);
        send(sketch, down, MotionEvent.ACTION_UP, a[0] - 30, a[1]);
        // The touch layer and the video surface must both reach 480 wide, so touches stay lined up
        // with the picture.
        assertEquals(480, sketch.getWidth());
        assertEquals(480, surface.getWidth());
        // At 480 wide each sketch point covers four desktop points: (180, 120) lands on (720,
        // 480).
        tap(sketch, 180, 120);
        // left + 4 counts this tap on top of the left clicks that the earlier taps in this test
        // added.
        await("a click at 720,480 of the zoomed desktop", s -> s.getJSONObject("clicks").getIntValue("left") == left + 4 && pointer(s, 720, 480));

        // The tools fold away and come back.
        tap(sync.findViewById(R.id.btn_unpop));
        assertEquals(View.GONE, sync.findViewById(R.id.ll_tools).getVisibility());
        tap(sync.findViewById(R.id.btn_pop));
        assertEquals(View.VISIBLE, sync.findViewById(R.id.ll_tools).getVisibility());
        // Once the tools are shown, the pop button hides itself.
        assertEquals(View.GONE, sync.findViewById(R.id.btn_pop).getVisibility());

        // Close ends the sync on both sides; the system then takes the finished screen and its surface away,
        // with no second stop.
        tap(sync.findViewById(R.id.btn_close));
        // Close must finish the screen, stop screen sharing and clear the receiver's desktop user.
        Phone.waitFor("the screen closed", sync::isFinishing, 5000);
        assertFalse(screenshare.GetInstance().isStart());
        assertNull(Phone.receiverStatus().get("desktopUser"));
        // Acts as the system removing the surface and screen after the close, which must send no
        // second stop.
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
            c.surfaceDestroyed(holder);
        }
        screen.pause().stop().destroy();
        Phone.pass(500);
        JSONArray requests = Phone.receiverStatus().getJSONArray("requests");
        // The receiver's last two requests must be the start and then exactly one stop.
        assertEquals("the start, then one stop", 6, requests.getJSONObject(requests.size() - 2).getIntValue("type"));
        assertEquals(7, requests.getJSONObject(requests.size() - 1).getIntValue("type"));
    }

    @Test
    public void someoneElseOnTheDesktopOrMouseIsShownAndNothingStarts() throws Exception {
        MainActivity main = Phone.connect();
        // OtherPhone is closed by try-with-resources even when an assertion fails.
        try (OtherPhone other = new OtherPhone("other-phone")) {
            // Each request from the other phone must return 0 before this phone tries the desktop.
            assertEquals(0, other.request(1));
            assertEquals(0, other.request(8));
            tap(main.findViewById(R.id.rl_desktopsync));
            Phone.waitFor("the popup", () -> Phone.shows(CustomPopup.class), 5000);
            // The popup must contain the resource text for someone else controlling the desktop.
            assertTrue(Desk.shows(Phone.dialog(), main.getString(R.string.yourenkongzhizhuomianle)));
            assertFalse(screenshare.GetInstance().isStart());
            // isAirDesktop must remain false after the refusal.
            assertFalse("a refused sync is not left on (casting would ask to end it)", WXApp.getInstance.isAirDesktop);
            Phone.tapInDialog(R.id.tv_confirm);

            assertEquals(0, other.request(9));
            assertEquals(0, other.request(6));
            // Leaves over a second before the next tap on the main screen, as between the other
            // taps here.
            Phone.pass(1100);
            tap(main.findViewById(R.id.rl_desktopsync));
            Phone.waitFor("the popup", () -> Phone.shows(CustomPopup.class), 5000);
            assertTrue(Desk.shows(Phone.dialog(), main.getString(R.string.yourenkongzhizhuomianle)));
            JSONArray requests = Phone.receiverStatus().getJSONArray("requests");
            // The receiver's latest request entry must carry code -1002 for this second refused
            // attempt.
            assertEquals(-1002, requests.getJSONObject(requests.size() - 1).getIntValue("code"));
            Phone.tapInDialog(R.id.tv_confirm);

            // The mouse remote is refused while the other phone has the desktop.
            Phone.pass(1100);
            tap(main.findViewById(R.id.rl_mouse));
            Phone.waitFor("the popup", () -> Phone.shows(CustomPopup.class), 5000);
            // The mouse popup must name the mouse remote and also say that someone else controls
            // the desktop.
            assertTrue(Desk.shows(Phone.dialog(), main.getString(R.string.shubiaoyaokongqi)));
            assertTrue(Desk.shows(Phone.dialog(), main.getString(R.string.yourenkongzhizhuomianle)));
        }
        // Drains the started activities; only intents without a component, such as system screens,
        // may appear.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNull("no screen opens", next.getComponent()); // system screens may come
        }
    }
}
