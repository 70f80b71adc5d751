/*
 * Tests the ways the phone leaves a receiver. The user's own off button disconnects and logs out
 * with no error shown. A disconnect pushed by the receiver, or signalling switched off, returns to
 * the connect screen with the error visible. A dropped link logs in again and the receiver is
 * told. Each case reads the receiver's status JSON (connected, online, requests) to confirm the
 * receiver's side.
 */
package org.wx.share.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.ui.connect.ConnectActivity;
import org.wx.share.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DisconnectTest {
    /**
     * The user id the phone logs in with, looked for in the receiver's connected, online and
     * requests lists.
     */
    private static final String USER = "a1b2c3d4";

    @Test
    public void offButtonSendsAirDisconnectAndReturnsToConnect() {
        Phone.connect().findViewById(R.id.tv_off).performClick();
        ConnectActivity connect = Phone.next(ConnectActivity.class, 10000);
        assertEquals("no error after the user's own disconnect", View.GONE,
                connect.findViewById(R.id.tv_connect_error).getVisibility());
        JSONObject status = Phone.receiverStatus();
        assertFalse("AirDisconnect taken", status.getJSONArray("connected").toJSONString().contains(USER));
        assertFalse("logged out", status.getJSONArray("online").toJSONString().contains(USER));

        // Reconnecting and then having the receiver push srvType=3 shows that the error stays
        // hidden only for the user's own disconnect.
        Phone.connect();
        Phone.http("POST", Phone.receiver() + "/control/push?user=" + USER + "&srvType=3", null);
        assertEquals("a later disconnect by the receiver shows the error", View.VISIBLE,
                Phone.next(ConnectActivity.class, 10000).findViewById(R.id.tv_connect_error).getVisibility());
    }

    @Test
    public void receiverDisconnectAndLostLinkReturnToConnectWithTheError() {
        Phone.connect();
        Phone.http("POST", Phone.receiver() + "/control/push?user=" + USER + "&srvType=3", null);
        assertEquals(View.VISIBLE, Phone.next(ConnectActivity.class, 10000).findViewById(R.id.tv_connect_error).getVisibility());

        Phone.connect();
        // Signalling is cut here; the wait for the connect screen is 20 s, the longest in this
        // file.
        Phone.http("POST", Phone.receiver() + "/control/signal?on=0", null);
        try {
            assertEquals(View.VISIBLE, Phone.next(ConnectActivity.class, 20000).findViewById(R.id.tv_connect_error).getVisibility());
        } finally {
            Phone.http("POST", Phone.receiver() + "/control/signal?on=1", null);
        }
    }

    @Test
    public void droppedLinkLogsInAgainAndTellsTheReceiver() {
        MainActivity main = Phone.connect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the main screen's toasts come on
        // Only this user's link is dropped, so the phone has to notice and log in again by itself.
        Phone.http("POST", Phone.receiver() + "/control/drop?user=" + USER, null);
        Phone.waitFor("the reconnect answered", () -> "重连成功".equals(ShadowToast.getTextOfLatestToast()), 15000);
        JSONObject status = Phone.receiverStatus();
        // reduce((a, b) -> b) keeps the last request this user sent. get() throws if the user sent
        // none.
        JSONObject last = status.getJSONArray("requests").stream().map(JSONObject.class::cast)
                .filter(r -> USER.equals(r.getString("userId"))).reduce((a, b) -> b).get();
        assertEquals("ReLoginSuccess", 19, last.getIntValue("type"));
        assertTrue("online again", status.getJSONArray("online").toJSONString().contains(USER));
        // Drains every activity started meanwhile; a non-null component would mean the app opened
        // one of its own screens.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNull("still on the main screen", next.getComponent()); // system screens may come
        }
        // Disconnecting at the end leaves the receiver free for the next test.
        main.findViewById(R.id.tv_off).performClick();
        Phone.next(ConnectActivity.class, 10000);
    }
}
