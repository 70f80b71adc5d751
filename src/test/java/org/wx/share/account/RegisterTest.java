/*
 * Registers a new phone on the login screen's register tab and checks each refusal on the way: a
 * number already registered, passwords that differ, the user agreement not ticked, and a wrong
 * code. Only after all of these does the right code log the new user in and open the person
 * centre. again taps the register tab to start a fresh attempt. fill types all four fields and
 * takes the repeated password separately, so that a mismatch can be made.
 */
package org.wx.share.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.ui.login.LoginActivity;
import org.wx.share.ui.me.PersonCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void newPhoneRegistersWithItsCodeAndIsLoggedInAfterTheRefusals() {
        String used = "13800000011", phone = "13800000012";
        Account.user(used, "secret1");
        PersonCenterActivity centre = Account.personCentre(null, null);
        Account.tap(centre, R.id.tv_nickname);
        LoginActivity login = Phone.next(LoginActivity.class, 5000);
        Account.tap(login, R.id.ll_register_p);

        Account.type(login, R.id.et_reg_phone, used);
        Account.tap(login, R.id.tv_get_code);
        // The first number was registered straight on the backend, so asking for a code for it
        // must be refused.
        Account.waitToast("手机号码已注册");

        Account.type(login, R.id.et_reg_phone, phone);
        Account.tap(login, R.id.tv_get_code);
        Account.waitToast("发送验证码成功");
        // The code the backend sent is read once and reused for every later attempt.
        String code = Account.sms(phone);

        fill(login, phone, code, "secret2");
        Account.tap(login, R.id.btn_confirm);
        Account.waitToast("两次输入的密码不一致");

        again(login, phone, code);
        // Tapping the register tab again does not reset the code button's countdown, so the code
        // read earlier has to be reused.
        assertFalse("the code's countdown runs on", login.findViewById(R.id.tv_get_code).isClickable());
        Account.tap(login, R.id.btn_confirm);
        // The agreement box is not ticked yet, so this attempt is refused for it.
        Account.waitToast("请勾选用户协议");

        // A wrong code is made by taking 000000, or 111111 when 000000 happens to be the real
        // code.
        again(login, phone, code.equals("000000") ? "111111" : "000000");
        Account.tap(login, R.id.cb_rule);
        Account.tap(login, R.id.btn_confirm);
        Account.waitToast("验证码错误");

        again(login, phone, code);
        Account.tap(login, R.id.btn_confirm);
        centre = Phone.next(PersonCenterActivity.class, 10000);
        assertEquals(phone, WXApp.getInstance.username);
        assertNotEquals("", WXApp.getInstance.userId);
        assertEquals(phone, Account.text(centre, R.id.tv_telphone));
    }

    /** The register tab again, which clears the form and takes a new attempt at once, filled in anew. */
    private static void again(LoginActivity login, String phone, String code) {
        Account.tap(login, R.id.ll_register_p);
        fill(login, phone, code, "secret1");
    }

    /**
     * The first password field always gets secret1, and repeat lets a caller make the second one
     * differ.
     */
    private static void fill(LoginActivity login, String phone, String code, String repeat) {
        Account.type(login, R.id.et_reg_phone, phone);
        Account.type(login, R.id.et_code_reg, code);
        Account.type(login, R.id.et_reg_pwd, "secret1");
        Account.type(login, R.id.et_reg_pwd1, repeat);
    }
}
