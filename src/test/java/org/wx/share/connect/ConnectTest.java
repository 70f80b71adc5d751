package org.wx.share.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.wx.share.Phone;
import org.wx.share.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void tappingAnAnnouncedReceiverConnectsToIt() {
        MainActivity main = Phone.connect();
        JSONObject status = Phone.receiverStatus();
        System.out.println(status);
        assertTrue(status.toJSONString(), status.toJSONString().contains("a1b2c3d4"));
    }
}
