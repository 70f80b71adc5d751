/*
 * Tests connecting by a typed code. Each digit is tapped on the code screen's keypad, and the main
 * screen must then open with the receiver listing the phone's user. After that the phone
 * disconnects and lands back on the connect screen. The first test also makes a wrong code fail
 * and then lets the right code through. The second makes the login fail and checks how that is
 * reported, then backs out of a pending connect. Receiver switches are flipped through its
 * /control endpoints and always reset in finally blocks, so later tests find the receiver as
 * before.
 */
package org.wx.share.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.ui.connect.CodeConnectActivity;
import org.wx.share.ui.connect.ConnectActivity;
import org.wx.share.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CodeConnectTest {
    /**
     * Indexed by digit value, so type() maps '7' to tv_num7 through KEYS['7' - '0']; any non-digit
     * character would index out of range.
     */
    private static final int[] KEYS = {R.id.tv_num0, R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4,
            R.id.tv_num5, R.id.tv_num6, R.id.tv_num7, R.id.tv_num8, R.id.tv_num9};
    /**
     * One box per digit of the six-digit code, checked after a wrong code to prove the entry was
     * wiped.
     */
    private static final int[] BOXES = {R.id.tv_code1, R.id.tv_code2, R.id.tv_code3, R.id.tv_code4, R.id.tv_code5,
            R.id.tv_code6};

    @Test
    public void typedCodeConnectsByAnnouncementAndByCodeinfoAfterAWrongCode() {
        // The code is read from the receiver each run, so the test types whatever code the
        // receiver currently shows.
        String code = Phone.receiverStatus().getString("code");
        Phone.connectScreen().findViewById(R.id.tv_code).performClick();
        type(Phone.next(CodeConnectActivity.class, 5000), code);
        // This first connect runs with announcements still on.
        ConnectActivity connect = connectedThenOff();

        // Without announcements the address that the code gives is asked for its /codeinfo.
        Phone.http("POST", Phone.receiver() + "/control/set?announce=false", null);
        // The finally block turns announcements back on even if an assertion fails, since other
        // tests need the receiver in their lists.
        try {
            connect.findViewById(R.id.tv_code).performClick();
            CodeConnectActivity screen = Phone.next(CodeConnectActivity.class, 5000);
            type(screen, "000090"); // the code of 127.0.0.3, where no receiver answers
            Phone.waitFor("the error", () -> "连接错误".equals(ShadowToast.getTextOfLatestToast()), 15000);
            // All boxes empty means the wrong code was cleared, so the right code below is typed
            // from a fresh start.
            for (int box : BOXES) {
                assertEquals("", ((TextView) screen.findViewById(box)).getText().toString());
            }
            // Announcements are still off here, so this second connect can only succeed by the
            // /codeinfo route.
            type(screen, code);
            connectedThenOff();
        } finally {
            Phone.http("POST", Phone.receiver() + "/control/set?announce=true", null);
        }
    }

    @Test
    public void aLoginThatFailsIsReportedOnceAndLeavingClosesTheConnectingDialog() {
        String code = Phone.receiverStatus().getString("code");
        Phone.connectScreen().findViewById(R.id.tv_code).performClick();
        CodeConnectActivity screen = Phone.next(CodeConnectActivity.class, 5000);
        // Turning the receiver's signalling off makes the login after the typed code fail.
        Phone.http("POST", Phone.receiver() + "/control/signal?on=0", null);
        try {
            type(screen, code);
            Phone.waitFor("the failure", () -> "信令连接失败".equals(ShadowToast.getTextOfLatestToast()), 15000);
            // The toast count is taken right after the failure and must not grow while the clock
            // runs past the watchdog, so the failure is reported exactly once.
            int shown = ShadowToast.shownToastCount();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // past the login's 5 s watchdog
            assertEquals("toasts after the failure", shown, ShadowToast.shownToastCount());
        } finally {
            Phone.http("POST", Phone.receiver() + "/control/signal?on=1", null);
        }

        type(screen, "000090"); // connecting...
        // Typing this code leaves a connecting dialog up, which the back button and the screen's
        // teardown must close.
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        screen.findViewById(R.id.iv_bar_back).performClick();
        // Phone.lastScreen drives the code screen itself through pause, stop and destroy, and the
        // dialog has to be gone afterwards.
        Phone.lastScreen.pause().stop().destroy();
        assertFalse(connecting.isShowing());
    }

    /** Waits for the main screen, checks that the receiver holds the phone, and disconnects. */
    private static ConnectActivity connectedThenOff() {
        MainActivity main = Phone.next(MainActivity.class, 15000);
        assertTrue(Phone.receiverStatus().getJSONArray("connected").toJSONString().contains("a1b2c3d4"));
        main.findViewById(R.id.tv_off).performClick();
        // Returns the connect screen so the caller can start the next connect from it.
        return Phone.next(ConnectActivity.class, 10000);
    }

    private static void type(CodeConnectActivity screen, String code) {
        for (char c : code.toCharArray()) {
            screen.findViewById(KEYS[c - '0']).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // the keys take one tap at a time
        }
    }
}
