/*
 * Deletes an account from the person centre through the delete screen and the SMS code screen,
 * then tries to log in with that account again. Deletion must end on a logged-out person centre.
 * The later login must be refused with the same toast that the deletion showed, and the login
 * screen must stay open.
 */
package org.wx.share.account;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.ui.login.LoginActivity;
import org.wx.share.ui.me.PersonCenterActivity;
import org.wx.share.ui.me.UnSubCodeActivity;
import org.wx.share.ui.me.UnSubscribeActivity;

@RunWith(RobolectricTestRunner.class)
public class UnSubscribeTest {

    @Test
    public void deletedAccountIsLoggedOutAndCannotLogInAgain() {
        String phone = "13800000071";
        Account.user(phone, "secret1");
        PersonCenterActivity centre = Account.personCentre(phone, "secret1");
        // The delete entry is not shown at once when the person centre opens, so the test waits
        // for it before tapping.
        Phone.waitFor("the delete entry", () -> centre.findViewById(R.id.rl_unsub).isShown(), 10000);
        Account.tap(centre, R.id.rl_unsub);
        UnSubscribeActivity unsub = Phone.next(UnSubscribeActivity.class, 5000);
        Account.tap(unsub, R.id.btn_zhuxiao);
        UnSubCodeActivity code = Phone.next(UnSubCodeActivity.class, 5000);
        Account.tap(code, R.id.tv_get_code);
        Account.waitToast("发送验证码成功");
        Account.type(code, R.id.et_code_reg, Account.sms(phone));
        Account.tap(code, R.id.btn_zhuxiao);
        PersonCenterActivity after = Phone.next(PersonCenterActivity.class, 10000);
        Account.waitToast("账号已注销");
        Phone.waitFor("logged out", () -> Account.text(after, R.id.tv_nickname).equals("登录"), 10000);

        Account.tap(after, R.id.tv_nickname);
        LoginActivity login = Phone.next(LoginActivity.class, 5000);
        Account.type(login, R.id.et_phone, phone);
        Account.type(login, R.id.et_pwd, "secret1");
        Account.tap(login, R.id.cb_rule);
        // The deletion already left the same toast text as the latest, so waiting on the text
        // alone would pass at once; counting toasts before the tap makes the test wait for a new
        // one.
        int toasts = ShadowToast.shownToastCount();
        Account.tap(login, R.id.btn_confirm);
        Phone.waitFor("the refusal", () -> ShadowToast.shownToastCount() > toasts, 10000);
        Account.waitToast("账号已注销");
        // The login screen stays open because the login was refused.
        assertFalse(login.isFinishing());
    }
}
