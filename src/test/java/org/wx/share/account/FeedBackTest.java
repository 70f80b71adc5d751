/*
 * Sends feedback from the person centre twice, first as a visitor and then as a user whose login
 * was saved, and checks what the backend recorded each time. send drives the whole feedback
 * screen, then reads the newest entry in the backend's feedback list. Each call therefore expects
 * its own feedback to be the last one stored.
 */
package org.wx.share.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.ui.me.FeedBackActivity;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    @Test
    public void visitorAndLoggedInUserSendFeedback() {
        JSONObject visitor = send(null, "投屏时画面卡顿", "13900000000");
        // A visitor's feedback carries no user id but keeps the contact typed in.
        assertNull(visitor.getString("uuid"));
        assertEquals("13900000000", visitor.getString("contact"));

        String phone = "13800000061";
        Account.user(phone, "secret1");
        JSONObject user = send(phone, "希望支持横屏投屏", "");
        // Feedback sent while logged in carries the app's own user id and type 1, even with an
        // empty contact field.
        assertEquals(WXApp.getInstance.userId, user.getString("uuid"));
        assertEquals(1, user.getIntValue("type"));
    }

    /** Sends the feedback from the person centre; the backend's record of it. */
    private static JSONObject send(String phone, String content, String contact) {
        FeedBackActivity feed;
        // With a null phone, personCentre starts without a saved login, and the password argument
        // is not used.
        Account.tap(Account.personCentre(phone, "secret1"), R.id.rl_feedback);
        feed = Phone.next(FeedBackActivity.class, 5000);
        Account.type(feed, R.id.et_feed, content);
        Account.type(feed, R.id.et_phone, contact);
        Account.tap(feed, R.id.btn_tijiao);
        Phone.waitFor("the result", () -> feed.findViewById(R.id.ll_ok).isShown(), 10000);
        assertEquals("提交成功", Account.text(feed, R.id.tv_result));
        JSONArray all = Account.backend("GET", "/stub/feedback", null).getJSONArray("data");
        // The last array entry is taken as the newest, so the second call reads the user's entry
        // and not the visitor's.
        JSONObject last = all.getJSONObject(all.size() - 1);
        assertEquals(content, last.getString("content"));
        return last;
    }
}
