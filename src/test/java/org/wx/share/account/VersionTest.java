/*
 * Exercises the app-update flow against a backend whose reported version is set through the
 * /stub/version endpoint. Tests raise the version to 1.1.0, with or without force=1. They then
 * check the person centre's red dot, the popup's version text and buttons, the download progress,
 * and that the saved APK is exactly the app_size the backend reports. Robolectric shadows supply
 * the install-permission flag, the external storage state and the storage permissions each case
 * needs. After every test the stub goes back to code 1, name 1.0.0, force 0.
 */
package org.wx.share.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.ui.connect.ConnectActivity;
import org.wx.share.ui.me.PersonCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    @After
    public void installedVersionAgain() {
        // Runs after every test, pass or fail, so a newer version set by one test cannot show a
        // popup in the next.
        Account.backend("POST", "/stub/version?code=1&name=1.0.0&force=0", null);
    }

    @Test
    public void personCentreSaysLatestThenMarksANewerVersionAndDownloadsIt() {
        ConnectActivity connect = Account.start();
        PersonCenterActivity centre = Account.personCentre(connect);
        assertFalse(centre.findViewById(R.id.iv_version_new).isShown());
        Account.tap(centre, R.id.rl_version);
        // At the reset version, tapping the version row only brings a toast and opens no popup.
        Account.waitToast("已是最新版本");
        Account.tap(centre, R.id.iv_bar_back);

        // Raising the code from 1 to 2 makes the backend report a newer version. A fresh person
        // centre is opened so it asks again.
        Account.backend("POST", "/stub/version?code=2&name=1.1.0", null);
        PersonCenterActivity again = Account.personCentre(connect);
        Phone.waitFor("the red dot", () -> again.findViewById(R.id.iv_version_new).isShown(), 10000);
        Application app = RuntimeEnvironment.getApplication();
        // Allowing install requests and mounting external storage lets the download run through to
        // the install step. The no-storage test sets MEDIA_REMOVED instead.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Account.tap(again, R.id.rl_version);
        View pop = update().getContentView();
        assertEquals("1.1.0", ((TextView) pop.findViewById(R.id.tv_version)).getText().toString());
        Account.tap(pop.findViewById(R.id.tv_confirm));
        TextView state = pop.findViewById(R.id.tv_ok);
        // The status label switching to its installing text marks the download's end. At that
        // point the progress label must read 100%.
        Phone.waitFor("the download", () -> state.getText().toString().equals("安装中..."), 15000);
        assertEquals("100%", ((TextView) pop.findViewById(R.id.tv_pro)).getText().toString());
        File apk = new File(app.getExternalFilesDir(null), "无线投屏.apk");
        // The expected length comes from data.update_info.app_size in the backend's getupdate
        // answer, read as a long and compared with the file's byte length.
        assertEquals(Account.backend("GET", "/classroom/v1/appmanager/getupdate?appid=org.wx.share", null)
                .getJSONObject("data").getJSONObject("update_info").getLongValue("app_size"), apk.length());
    }

    @Test
    public void forcedNewVersionShowsTheUpdateOnTheConnectScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With force=1 the popup shows on the connect screen straight after start, and its cancel
        // control must be hidden.
        Account.backend("POST", "/stub/version?code=2&name=1.1.0&force=1", null);
        Account.start();
        View pop = update().getContentView();
        assertEquals("1.1.0", ((TextView) pop.findViewById(R.id.tv_version)).getText().toString());
        assertFalse("a forced update cannot be put off", pop.findViewById(R.id.tv_cancel).isShown());
        assertTrue(pop.findViewById(R.id.tv_confirm).isShown());
    }

    @Test
    public void backLeavesThePersonCentreWhenTheForcedUpdateWaitsForTheInstallPermission() {
        // Install requests are denied here. The red dot still shows, no update popup may be open,
        // and back must finish the person centre.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        Account.backend("POST", "/stub/version?code=2&name=1.1.0&force=1", null);
        PersonCenterActivity centre = Account.personCentre(Account.start());
        Phone.waitFor("the red dot", () -> centre.findViewById(R.id.iv_version_new).isShown(), 10000);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // getLatestPopupWindow is null when no popup was ever shown. Either null or a hidden popup
        // passes.
        assertTrue("no update popup", pop == null || !pop.isShowing());
        centre.onBackPressed();
        assertTrue(centre.isFinishing());
    }

    @Test
    public void aBackPressBeforeTheForcedUpdateStillDownloadsTheWholeApk() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Account.backend("POST", "/stub/version?code=2&name=1.1.0&force=1", null);
        ConnectActivity connect = Account.start();
        View pop = update().getContentView();
        // Back is pressed on the connect screen while the forced popup is up. A later confirm tap
        // must still download the whole file.
        connect.onBackPressed();
        Account.tap(pop.findViewById(R.id.tv_confirm));
        TextView state = pop.findViewById(R.id.tv_ok);
        Phone.waitFor("the download", () -> state.getText().toString().equals("安装中..."), 15000);
        File apk = new File(app.getExternalFilesDir(null), "无线投屏.apk");
        assertEquals(Account.backend("GET", "/classroom/v1/appmanager/getupdate?appid=org.wx.share", null)
                .getJSONObject("data").getJSONObject("update_info").getLongValue("app_size"), apk.length());
    }

    @Test
    public void aDownloadWithNoStorageSaysItFailedAndOffersTheUpdateAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // MEDIA_REMOVED makes external storage unavailable, so the download fails with a toast and
        // confirm stays visible for another try.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Account.backend("POST", "/stub/version?code=2&name=1.1.0&force=1", null);
        Account.start();
        View pop = update().getContentView();
        Account.tap(pop.findViewById(R.id.tv_confirm));
        Account.waitToast("下载失败");
        assertTrue(pop.findViewById(R.id.tv_confirm).isShown());
    }

    /** The update popup, once it shows. */
    private static PopupWindow update() {
        Application app = RuntimeEnvironment.getApplication();
        // Ends only when the latest popup both exists and is showing, so a popup that was shown
        // and then closed does not count.
        Phone.waitFor("the update popup", () -> shadowOf(app).getLatestPopupWindow() != null
                && shadowOf(app).getLatestPopupWindow().isShowing(), 10000);
        return shadowOf(app).getLatestPopupWindow();
    }
}
