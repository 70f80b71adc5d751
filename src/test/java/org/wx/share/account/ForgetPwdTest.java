/*
 * Walks through the forgotten-password flow from the login screen: the SMS code first, then the
 * new password typed twice. The flow must end on the connect screen, logged in as that phone. No
 * password may be kept in the app's settings, and the backend must accept the new password.
 */
package org.wx.share.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.ui.connect.ConnectActivity;
import org.wx.share.ui.login.ForgetPwdActivity;
import org.wx.share.ui.login.LoginActivity;
import org.wx.share.ui.me.PersonCenterActivity;
import org.wx.share.utils.Constant;
import org.wx.share.utils.SPUtil;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {

    @Test
    public void codeThenNewPasswordLogsInWithIt() {
        String phone = "13800000021";
        Account.user(phone, "secret1");
        // With no saved login, the person centre shows the login prompt, and tapping the nickname
        // leads to the login screen.
        PersonCenterActivity centre = Account.personCentre(null, null);
        Account.tap(centre, R.id.tv_nickname);
        LoginActivity login = Phone.next(LoginActivity.class, 5000);
        Account.tap(login, R.id.tv_forgetpwd);
        ForgetPwdActivity forget = Phone.next(ForgetPwdActivity.class, 5000);

        Account.type(forget, R.id.et_phone, phone);
        Account.tap(forget, R.id.tv_get_code);
        Account.waitToast("发送验证码成功");
        Account.type(forget, R.id.et_code_reg, Account.sms(phone));
        Account.tap(forget, R.id.btn_ok);
        // The password fields replace the code form only after the backend has checked the code.
        Phone.waitFor("the new password form", () -> forget.findViewById(R.id.ll_pwd).isShown(), 10000);

        Account.type(forget, R.id.et_pwd, "secret2");
        Account.type(forget, R.id.et_pwd1, "secret2");
        Phone.pass(5000); // the button takes a second press only 5 s after the first
        Account.tap(forget, R.id.btn_ok);
        Phone.next(ConnectActivity.class, 10000);
        assertEquals(phone, WXApp.getInstance.username);
        // The new password must not be stored on the phone; the username is checked only in
        // memory.
        assertEquals("", SPUtil.get(forget, Constant.PASSWORD, ""));
        assertEquals("200", Account.backend("POST", "/gateway/user/user/login",
                "{\"phone\":\"" + phone + "\",\"password\":\"secret2\"}").getString("code"));
    }
}
