/*
 * Tests the QR scan screen by painting QR codes into one camera preview frame. A receiver's own
 * QR, built from its reported code and name, must open the main screen. Other codes only bring a
 * toast or let the scan go on. A code for an unreachable receiver, or any code scanned with no
 * Wi-Fi address, closes the scan with result code 3360; fed back to the connect screen, this
 * brings the no-Wi-Fi popup and its link to Wi-Fi settings. scanFrom must come before show and
 * close: it taps the scan icon, pauses the calling screen and builds CaptureActivity from the
 * intent that was started.
 */
package org.wx.share.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.ui.connect.ConnectActivity;
import org.wx.share.ui.login.CaptureActivity;
import org.wx.share.ui.main.MainActivity;
import org.wx.share.view.NoWifiPopup;
import org.wx.share.view.PremissionPopup;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @Test
    public void receiverQrConnectsAndAnyOtherQrIsNotRecognised() throws WriterException {
        ActivityController<CaptureActivity> scan = scanFrom(Phone.connectScreen());
        show(scan, "https://example.com/");
        // A plain URL gets the cannot-recognise toast, read through ShadowToast.
        Phone.waitFor("cannot recognise", () -> "二维码无法识别".equals(ShadowToast.getTextOfLatestToast()), 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the scan goes on
        show(scan, "{\"code\":\"x1\",\"name\":\"Elsewhere\",\"password\":\"\"}"); // a code that is no number
        Phone.pass(5000); // a search's time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the scan goes on
        JSONObject receiver = Phone.receiverStatus();
        // The QR text is JSON with the receiver's reported code and name and an empty password.
        String qr = "{\"code\":\"" + receiver.getString("code") + "\",\"name\":\"" + receiver.getString("name")
                + "\",\"password\":\"\"}";
        show(scan, qr);
        MainActivity main = Phone.next(MainActivity.class, 15000);
        assertTrue(Phone.receiverStatus().getJSONArray("connected").toJSONString().contains("a1b2c3d4"));
        close(scan);

        // The main screen's scan icon: a receiver's QR while connected only says so.
        ActivityController<CaptureActivity> again = scanFrom(main);
        show(again, qr);
        Phone.waitFor("already connected", () -> again.get().isFinishing()
                && "当前设备已和接收端连接".equals(ShadowToast.getTextOfLatestToast()), 15000);
        close(again);
        // Resuming main undoes the pause scanFrom applied, so the tap below reaches a screen in
        // front.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main); // back in front
        Phone.pass(1000); // the main screen takes one tap a second
        main.findViewById(R.id.tv_off).performClick();
        Phone.next(ConnectActivity.class, 10000);
    }

    @Test
    public void qrOfAnUnreachableReceiverAsksToChangeTheNetwork() throws WriterException {
        ConnectActivity connect = Phone.connectScreen();
        Phone.tapInPopup(PremissionPopup.class, R.id.tv_confirm); // the first start's word on permissions
        ActivityController<CaptureActivity> scan = scanFrom(connect);
        // The scan screen must end itself with the result code asserted below.
        show(scan, "{\"code\":\"000090\",\"name\":\"Elsewhere\",\"password\":\"secret\"}"); // 127.0.0.3
        Phone.waitFor("the scan screen to close", scan.get()::isFinishing, 15000);
        assertEquals(3360, shadowOf(scan.get()).getResultCode());
        // The scan's result code and intent are handed to the connect screen by hand, because the
        // two activities were built separately.
        shadowOf(connect).receiveResult(new Intent(connect, CaptureActivity.class),
                shadowOf(scan.get()).getResultCode(), shadowOf(scan.get()).getResultIntent());
        close(scan);
        assertTrue(Phone.shows(NoWifiPopup.class));
        Phone.tapInDialog(R.id.tv_confirm);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void qrScannedWithoutAWifiAddressEndsTheScan() throws WriterException {
        ActivityController<CaptureActivity> scan = scanFrom(Phone.connectScreen());
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // A fresh ShadowWifiInfo carries no IP address.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance()); // no address given yet
        show(scan, "{\"code\":\"000090\",\"name\":\"Elsewhere\",\"password\":\"\"}");
        Phone.waitFor("the scan screen to close", scan.get()::isFinishing, 15000);
        assertEquals(3360, shadowOf(scan.get()).getResultCode());
        close(scan);
    }

    /** Taps the scan icon and brings up the scan screen in front, the camera allowed. */
    private static ActivityController<CaptureActivity> scanFrom(Activity screen) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // a moment on the screen
        screen.findViewById(R.id.iv_qr).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen); // it goes behind, muting toasts
        // setup() runs create, start, postCreate, resume and visible, so the capture helper and
        // its camera exist before show() is called.
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup();
    }

    /** The finished scan screen goes, as the system ends it. */
    private static void close(ActivityController<CaptureActivity> scan) {
        scan.pause().stop().destroy();
    }

    /** Holds a QR code with the text before the camera: one NV21 preview frame. */
    private static void show(ActivityController<CaptureActivity> scan, String text) throws WriterException {
        // The Camera sits in the private camera field of the private mCaptureHelper and is reached
        // by reflection. Both field names must match the activity's code.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scan.get(), "mCaptureHelper"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR is square, as large as the shorter preview side. A 1280 by 720 preview gives 720
        // by 720.
        int side = Math.min(size.width, size.height);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size luma plane followed by interleaved chroma at quarter size, so
        // width*height*3/2 bytes. For 1280 by 720 that is 1,382,400.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Chroma 128 means no colour. The luma plane is then filled with 255, white, so only the
        // QR's dark modules come out black.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        // Centres the square. For 1280 by 720, left is 280 and top is 0.
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Each dark module becomes luma 0 at row top+y, column left+x of the luma plane.
                if (qr.get(x, y)) {
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        // Delivers the frame as if the camera's preview callback fired.
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
