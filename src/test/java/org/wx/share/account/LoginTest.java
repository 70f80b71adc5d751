/*
 * Logs in on the login screen with a wrong password, then with the right one, then logs out.
 * Before the app starts, the backend gives the user the nickname Ann and an avatar. The person
 * centre's nickname and the app's head path therefore show that the account data came from the
 * login. Logout goes through a confirmation dialog and must clear the user id and the saved
 * username, and the password must never be stored.
 */
package org.wx.share.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.ui.login.LoginActivity;
import org.wx.share.ui.me.PersonCenterActivity;
import org.wx.share.utils.Constant;
import org.wx.share.utils.SPUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void wrongPasswordIsRefusedRightOneShowsThePersonCentreAndLogOutClearsIt() {
        String phone = "13800000002";
        Account.user(phone, "secret1");
        // avatar returns the path as the backend reported it, while the app keeps it with the
        // backend's address in front, as the later check expects.
        String head = Account.avatar(phone, "secret1", "Ann");

        PersonCenterActivity centre = Account.personCentre(null, null);
        Account.tap(centre, R.id.tv_nickname);
        LoginActivity login = Phone.next(LoginActivity.class, 5000);
        Account.type(login, R.id.et_phone, phone);
        Account.type(login, R.id.et_pwd, "secret9");
        // The rule box is ticked only before the first attempt; the retry relies on it staying
        // ticked.
        Account.tap(login, R.id.cb_rule);
        Account.tap(login, R.id.btn_confirm);
        Account.waitToast("密码错误");

        Account.type(login, R.id.et_pwd, "secret1");
        Account.tap(login, R.id.ll_login_p); // the login tab takes a new attempt at once
        Account.tap(login, R.id.btn_confirm);
        centre = Phone.next(PersonCenterActivity.class, 10000);
        // The lambda below cannot capture centre because centre is reassigned, so this second,
        // never-reassigned variable holds the screen.
        PersonCenterActivity shown = centre;
        Phone.waitFor("the account", () -> Account.text(shown, R.id.tv_nickname).equals("Ann"), 10000);
        assertEquals(phone, Account.text(centre, R.id.tv_telphone));
        assertEquals(Phone.backend() + head, WXApp.getInstance.headPath);
        assertEquals("", SPUtil.get(RuntimeEnvironment.getApplication(), Constant.PASSWORD, ""));

        Account.tap(centre, R.id.btn_unlogin);
        Phone.tapInDialog(R.id.tv_confirm);
        PersonCenterActivity after = Phone.next(PersonCenterActivity.class, 5000);
        Phone.waitFor("logged out", () -> Account.text(after, R.id.tv_nickname).equals("登录"), 10000);
        assertEquals("", WXApp.getInstance.userId);
        assertEquals("", SPUtil.get(RuntimeEnvironment.getApplication(), Constant.USERNAME, ""));
        // After logout the stored password is only checked not to be the real one.
        assertNotEquals("secret1", SPUtil.get(RuntimeEnvironment.getApplication(), Constant.PASSWORD, ""));
    }
}
