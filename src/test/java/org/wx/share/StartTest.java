/*
 * Checks the app's start screen: on the first launch the consent popup shows, and confirming it
 * opens the connect screen and sets the device id. A later launch in the same test skips the popup
 * but still sets the id, and cancelling the consent closes the start screen. Phone.wifi runs
 * before every launch, so the connect screen has a network to show.
 */
package org.wx.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.wx.share.ui.connect.ConnectActivity;
import org.wx.share.utils.Constant;
import org.wx.share.view.YszcPopup;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void consentOpensConnectScreenAndLaterLaunchSkipsIt() {
        Phone.wifi();
        ActivityController<Activity> first = Phone.launch();
        assertTrue("consent popup", Phone.shows(YszcPopup.class));
        Phone.tapInDialog(R.id.tv_confirm);
        ConnectActivity connect = Phone.next(ConnectActivity.class, 5000);
        // The start screen finishes itself once it hands over to the connect screen.
        assertTrue(first.get().isFinishing());
        // The test expects the connect screen to show the wifi name that Phone.wifi set up.
        assertEquals("office", ((TextView) connect.findViewById(R.id.tv_wifiname)).getText().toString());
        assertEquals("a1b2c3d4", Constant.ANDROIDID);
        connect.finish();

        // Clearing the id first means the later check proves that the second launch sets it again,
        // rather than the first launch's value still being there.
        Constant.ANDROIDID = "";
        ActivityController<Activity> second = Phone.launch();
        // Both launches run in one test, so whatever the first consent left in the app's settings
        // still holds for the second launch.
        assertFalse("no consent popup on a later launch", Phone.shows(YszcPopup.class));
        Phone.next(ConnectActivity.class, 5000);
        assertTrue(second.get().isFinishing());
        assertEquals("device id set on every launch", "a1b2c3d4", Constant.ANDROIDID);
    }

    @Test
    public void cancellingConsentClosesTheApp() {
        Phone.wifi();
        ActivityController<Activity> start = Phone.launch();
        Phone.tapInDialog(R.id.tv_cancel);
        assertTrue(start.get().isFinishing());
    }
}
