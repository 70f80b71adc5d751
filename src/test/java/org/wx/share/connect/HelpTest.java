/*
 * Tests how the connect screen copes with location or network loss, and the help path. With
 * location off it shows the no-WiFi name, and the help popup's confirm opens location settings.
 * From the code screen, help copies the site address to the clipboard. A lost connection swaps the
 * list for the no-WiFi notice until the network returns. Changes are driven by setting Robolectric
 * shadow state, then sending the matching system broadcast and letting the main looper run.
 */
package org.wx.share.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.ui.connect.CodeConnectActivity;
import org.wx.share.ui.connect.ConnectActivity;
import org.wx.share.ui.connect.ConnectHelpActivity;
import org.wx.share.utils.ToastUtils;
import org.wx.share.view.NoWifiPopup;
import org.wx.share.view.PremissionPopup;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void locationOffOffersItsSettingsAndHelpCopiesTheAddress() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectActivity connect = Phone.connectScreen();
        // Accepting the permission popup first lets the screen go on to its location and WiFi
        // checks.
        Phone.tapInPopup(PremissionPopup.class, R.id.tv_confirm);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        // The shadow change alone isn't seen; the PROVIDERS_CHANGED broadcast makes the screen
        // read the location state again.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        Phone.pass(100);
        // With location off, the WiFi name field shows this placeholder text instead of a network
        // name.
        assertEquals("未连接WiFi", ((TextView) connect.findViewById(R.id.tv_wifiname)).getText().toString());
        connect.findViewById(R.id.iv_nowifihelp).performClick();
        assertTrue(Phone.shows(NoWifiPopup.class));
        Phone.tapInDialog(R.id.tv_confirm);
        // The popup's confirm must start an intent whose action is the location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        ToastUtils.isShow(true); // as the screen does 3 s after the user comes back

        Phone.pass(1000); // the connect screen takes one tap a second
        connect.findViewById(R.id.tv_code).performClick();
        Phone.next(CodeConnectActivity.class, 5000).findViewById(R.id.ll_help).performClick();
        Phone.next(ConnectHelpActivity.class, 5000).findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first clipboard item holds the copied address.
        assertEquals("https://www.sharehost.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void withoutWifiTheListMakesWayForTheNoWifiNotice() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectActivity connect = Phone.connectScreen();
        // A null active network stands for no connection, picked up through the
        // CONNECTIVITY_ACTION broadcast that follows.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Phone.pass(100);
        assertEquals(View.VISIBLE, connect.findViewById(R.id.rl_nowifi).getVisibility());
        assertEquals(View.GONE, connect.findViewById(R.id.rl_wifi).getVisibility());

        // After Phone.wifi(), a second broadcast must swap the notice back for the list and fill
        // it with the receiver again.
        Phone.wifi();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RecyclerView list = connect.findViewById(R.id.recyclerView);
        Phone.waitFor("the receiver in the list", () -> connect.findViewById(R.id.rl_wifi).getVisibility() == View.VISIBLE
                && connect.findViewById(R.id.rl_nowifi).getVisibility() == View.GONE
                && list.getAdapter().getItemCount() > 0, 15000);
    }

    @Test
    public void aWifiChangeEmptiesTheShownListTillTheNextSearch() {
        RecyclerView list = Phone.connectScreen().findViewById(R.id.recyclerView);
        Phone.waitFor("the receiver in the list", () -> list.getChildCount() > 0, 15000);
        // The broadcast is sent with the network unchanged, and the screen still treats it as a
        // WiFi change.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame
        // After one frame, the drawn rows must equal the adapter's count, so no stale rows stay on
        // screen from before the change.
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
    }
}
