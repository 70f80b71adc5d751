/*
 * Runs the change-phone flow against the backend. A registered user whose login is saved confirms
 * the password, has a code sent to the new number and submits it. The flow ends back on the person
 * centre, logged out. The backend's own login check then shows that the account answers on the new
 * number and no longer on the old one.
 */
package org.wx.share.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.ui.me.ChangePhoneActivity;
import org.wx.share.ui.me.PersonCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest {

    @Test
    public void passwordThenCodeToTheNewPhoneMovesTheAccountAndLogsOut() {
        String old = "13800000041", phone = "13800000042";
        Account.user(old, "secret1");
        PersonCenterActivity centre = Account.personCentre(old, "secret1");
        Account.tap(centre, R.id.rl_telphone);
        ChangePhoneActivity change = Phone.next(ChangePhoneActivity.class, 5000);
        assertEquals(old, Account.text(change, R.id.tv_phone));
        Account.type(change, R.id.et_pwd, "secret1");
        Account.tap(change, R.id.btn_ok);
        // The code fields show only once the backend has accepted the password, so the test waits
        // for them instead of a fixed delay.
        Phone.waitFor("the server's check of the password", () -> change.findViewById(R.id.ll_yanzhengma).isShown(), 10000);

        Account.type(change, R.id.et_phone, phone);
        Account.tap(change, R.id.tv_get_code);
        // The code request goes through a dialog, and the success toast follows only its confirm.
        Phone.tapInDialog(R.id.tv_confirm);
        Account.waitToast("发送验证码成功");
        Account.type(change, R.id.et_code_reg, Account.sms(phone));
        Phone.pass(5000); // the button takes a second press only 5 s after the first
        Account.tap(change, R.id.btn_ok);
        PersonCenterActivity after = Phone.next(PersonCenterActivity.class, 10000);
        Account.waitToast("更换成功");
        Phone.waitFor("logged out", () -> Account.text(after, R.id.tv_nickname).equals("登录"), 10000);
        assertEquals("200", login(phone));
        // A 404 for the old number shows that the account moved to the new number instead of being
        // copied to it.
        assertEquals("404", login(old));
    }

    /**
     * Both numbers are checked with secret1, which this flow never changes.
     */
    private static String login(String phone) {
        return Account.backend("POST", "/gateway/user/user/login",
                "{\"phone\":\"" + phone + "\",\"password\":\"secret1\"}").getString("code");
    }
}
