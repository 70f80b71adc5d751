/*
 * Changes the password from the person centre of a saved login. New passwords that differ are
 * refused, and matching ones are accepted and close the screen. Afterwards the password must not
 * be kept on the phone, and the backend must accept the new one.
 */
package org.wx.share.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.ui.me.PersonCenterActivity;
import org.wx.share.ui.me.ResetPwdActivity;
import org.wx.share.utils.Constant;
import org.wx.share.utils.SPUtil;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdTest {

    @Test
    public void oldPasswordAndTheNewOneTwiceChangeIt() {
        String phone = "13800000051";
        Account.user(phone, "secret1");
        PersonCenterActivity centre = Account.personCentre(phone, "secret1");
        Account.tap(centre, R.id.rl_resetpwd);
        ResetPwdActivity reset = Phone.next(ResetPwdActivity.class, 5000);
        Account.type(reset, R.id.et_oldpwd, "secret1");
        Account.type(reset, R.id.et_newpwd, "secret2");
        Account.type(reset, R.id.et_newpwd1, "secret3");
        Account.tap(reset, R.id.btn_resetpwd);
        // The old password is right here, so the refusal comes only from the two new passwords
        // differing.
        Account.waitToast("两次输入的新密码不一样");
        Account.type(reset, R.id.et_newpwd1, "secret2");
        Account.tap(reset, R.id.btn_resetpwd); // nothing was sent, so the button takes it at once
        Account.waitToast("密码修改成功");
        Phone.waitFor("the screen closing", reset::isFinishing, 5000);
        // Locally, only the absence of a stored password is checked; the backend login below
        // proves the change itself.
        assertEquals("", SPUtil.get(reset, Constant.PASSWORD, ""));
        assertEquals("200", Account.backend("POST", "/gateway/user/user/login",
                "{\"phone\":\"" + phone + "\",\"password\":\"secret2\"}").getString("code"));
    }
}
