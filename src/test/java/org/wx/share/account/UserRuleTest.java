/*
 * Checks that two links open UserRuleActivity with the backend's matching agreement page in its
 * WebView. The links are the privacy row in the person centre and the rule link on the login
 * screen. page() waits for the WebView to be added, then reads its last loaded URL from
 * Robolectric's WebView shadow.
 */
package org.wx.share.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.ui.login.LoginActivity;
import org.wx.share.ui.login.UserRuleActivity;
import org.wx.share.ui.me.PersonCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class UserRuleTest {

    @Test
    public void privacyPolicyAndUserAgreementShowTheBackendsPages() {
        // With null credentials, tapping the nickname below leads to LoginActivity.
        PersonCenterActivity centre = Account.personCentre(null, null);
        Account.tap(centre, R.id.rl_yszc);
        assertEquals(Phone.backend() + "/agreement/privacy.html?pfid=11", page(Phone.next(UserRuleActivity.class, 5000)));

        Account.tap(centre, R.id.tv_nickname);
        LoginActivity login = Phone.next(LoginActivity.class, 5000);
        Account.tap(login, R.id.tv_rule);
        UserRuleActivity rule = Phone.next(UserRuleActivity.class, 5000);
        assertEquals("用户协议", Account.text(rule, R.id.tv_bar_title));
        assertEquals(Phone.backend() + "/agreement/user.html?pfid=11", page(rule));
    }

    /** The address that the screen's WebView loaded. */
    private static String page(UserRuleActivity rule) {
        ViewGroup content = rule.findViewById(R.id.content_view);
        // The WebView is added to content_view at run time, so the wait ends once it has a child.
        // That first child is cast to WebView.
        Phone.waitFor("the WebView", () -> content.getChildCount() > 0, 10000);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }
}
