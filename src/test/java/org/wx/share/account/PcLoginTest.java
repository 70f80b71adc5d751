/*
 * Checks that scanning a PC's QR code logs the PC in for the phone's account, in two cases: with a
 * saved login, and with no login, where the scan goes through the login screen. Before each test
 * the camera and location permissions are granted so the scanner screen can open. show draws the
 * code as a QR image into a camera preview frame and hands it to the scanner. pc asks the backend
 * which account the PC code was logged in for. The first test also drops the network for one scan,
 * to see the no-network toast, before the scan that succeeds.
 */
package org.wx.share.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.ui.connect.ConnectActivity;
import org.wx.share.ui.login.CaptureActivity;
import org.wx.share.ui.login.LoginActivity;
import org.wx.share.ui.me.PersonCenterActivity;
import org.wx.share.utils.Constant;

@RunWith(RobolectricTestRunner.class)
public class PcLoginTest {

    @Before
    public void camera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void pcCodeScannedWhileLoggedInLogsThePcIn() throws WriterException {
        String phone = "13800000081", code = "client_0123456789abcdef0123456789abcdef";
        Account.user(phone, "secret1");
        Account.saved(phone, "secret1");
        ConnectActivity connect = Account.start();
        PersonCenterActivity centre = Account.personCentre(connect);
        // Going back from the person centre leaves the connect screen paused, so front resumes it
        // by hand, as Android would.
        Account.tap(centre, R.id.iv_bar_back);
        Account.front(connect);
        Account.tap(connect, R.id.iv_qr);
        // leave pauses the connect screen, as Android does when the scanner opens on top of it.
        Account.leave(connect);
        CaptureActivity scan = Phone.next(CaptureActivity.class, 5000);
        ConnectivityManager cm = (ConnectivityManager) scan.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null); // the network is gone, its broadcast not yet come
        show(scan, code);
        Account.waitToast("当前无网络，请检查网络设置");
        // Wifi comes back before the next frame, so the second scan can reach the backend.
        Phone.wifi();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the scan goes on
        show(scan, code);
        Account.waitToast("登录成功");
        assertTrue(scan.isFinishing());
        assertEquals(phone, pc(code));
    }

    @Test
    public void pcCodeScannedWhileLoggedOutGoesThroughLogin() throws WriterException {
        String phone = "13800000082", code = "client_fedcba9876543210fedcba9876543210";
        Account.user(phone, "secret1");
        ConnectActivity connect = Account.start();
        Account.tap(connect, R.id.iv_qr);
        Account.leave(connect);
        show(Phone.next(CaptureActivity.class, 5000), code);
        LoginActivity login = Phone.next(LoginActivity.class, 10000);
        // The login screen gets the scanned code as an extra, which lets a successful login finish
        // the PC login too.
        assertEquals(code, login.getIntent().getStringExtra(Constant.PCLOGIN));
        Account.type(login, R.id.et_phone, phone);
        Account.type(login, R.id.et_pwd, "secret1");
        Account.tap(login, R.id.cb_rule);
        Account.tap(login, R.id.btn_confirm);
        Account.waitToast("登录成功");
        assertTrue(login.isFinishing());
        assertEquals(phone, pc(code));
    }

    /** Holds the code in front of the scanner's camera: one preview frame with it. */
    private static void show(CaptureActivity scan, String text) throws WriterException {
        // The camera is reached by reflection through the field names mCaptureHelper and camera;
        // renaming either field breaks this helper.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scan, "mCaptureHelper"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR code is drawn at the preview's full size, so the matrix has one cell per preview
        // pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a full-size luminance plane followed by chroma taking half as many bytes, so
        // width*height*3/2 bytes in all; a 640x480 preview, for example, needs 307200 + 153600 =
        // 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luminance plane is filled, with dark QR modules as 0 and light ones as
                // 255; the chroma bytes are left at 0.
                nv21[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // The frame reaches the scanner through the camera's preview callback, as if the camera
        // had captured it.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** The phone of the account that the backend logged the PC in for. */
    private static String pc(String code) {
        return Account.backend("GET", "/stub/pc?code=" + code, null).getJSONObject("data").getString("phone");
    }
}
