package org.wx.share;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The app under the tests (Robolectric takes it in place of WXApp by its name): after each test it
 * closes the screens that the test brought up, while that test's receivers are still registered.
 */
public class TestWXApp extends WXApp implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Phone.closeAll();
    }
}
