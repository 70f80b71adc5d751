/*
 * Tests the connect screen's receiver list. An announced receiver can be tapped to connect. The
 * list empties when the receiver stops announcing and fills again after a refresh. Declining the
 * permission popup requests nothing, and two receivers with one name both stay listed across
 * repeated searches. Receiver switches are reset in finally blocks and the extra receiver process
 * is destroyed.
 */
package org.wx.share.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.ui.connect.ConnectActivity;
import org.wx.share.ui.main.MainActivity;
import org.wx.share.view.PremissionPopup;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void tappingAnAnnouncedReceiverConnectsToIt() {
        MainActivity main = Phone.connect();
        JSONObject status = Phone.receiverStatus();
        // The status is printed and also used as the assertion message, so a failure shows the
        // receiver's whole state.
        System.out.println(status);
        assertTrue(status.toJSONString(), status.toJSONString().contains("a1b2c3d4"));
    }

    @Test
    public void listDropsASilentReceiverAndRefreshSearchesAgain() {
        ConnectActivity screen = Phone.connectScreen();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        View empty = screen.findViewById(R.id.rl_nodata);
        Phone.waitFor("the receiver in the list", () -> list.getAdapter().getItemCount() > 0, 15000);
        Phone.http("POST", Phone.receiver() + "/control/set?announce=false", null);
        // Announcements are restored in finally before the refresh, so the refresh has a receiver
        // to find.
        try {
            Phone.waitFor("the empty list", () -> empty.getVisibility() == View.VISIBLE, 15000);
        } finally {
            Phone.http("POST", Phone.receiver() + "/control/set?announce=true", null);
        }
        View refresh = screen.findViewById(R.id.iv_shuaxin);
        refresh.performClick();
        // The refresh icon must have an animation straight after the click, before any search
        // result comes in.
        assertNotNull("the refresh icon turns", refresh.getAnimation());
        Phone.waitFor("the receiver back", () -> list.getAdapter().getItemCount() > 0 && empty.getVisibility() == View.GONE, 15000);
    }

    @Test
    public void decliningTheFirstStartsWordOnPermissionsAsksForNone() {
        ConnectActivity screen = Phone.connectScreen();
        Phone.tapInPopup(PremissionPopup.class, R.id.tv_cancel);
        assertNull(shadowOf(screen).getLastRequestedPermission());
    }

    @Test
    public void twoAnnouncingReceiversOfOneNameStayInTheListOnEveryRefresh() {
        // A second receiver process is started under the main receiver's own name, to check that
        // the list doesn't merge the two by name.
        Process other = Phone.otherReceiver("127.0.0.3", "--name", Phone.receiverStatus().getString("name"));
        try {
            RecyclerView list = Phone.connectScreen().findViewById(R.id.recyclerView);
            Phone.waitFor("both receivers in the list", () -> list.getChildCount() == 2, 15000);
            // The count is checked every 500 ms rather than once, so a receiver dropped by any
            // single refresh is caught. getChildCount counts laid-out rows, so both must actually
            // be drawn.
            for (int i = 0; i < 16; i++) {   // 8 s: four searches
                Phone.pass(500);
                assertEquals("receivers in the list after " + (i + 1) * 500 + " ms", 2, list.getChildCount());
            }
        } finally {
            // destroy runs in finally so the extra receiver never outlives the test.
            other.destroy();
        }
    }
}
