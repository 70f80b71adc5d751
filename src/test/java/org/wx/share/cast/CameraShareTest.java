/*
 * Opens the camera-sharing screen from the main screen, with a back camera and a front camera
 * registered through Robolectric's CameraManager shadow. It grants the camera permission and feeds
 * the preview a surface texture by hand. It then checks several things: sharing starts at the
 * receiver, the timer runs and pauses with the switch, the torch icon and bitrate label change,
 * the lens switches to front, and back stops the share. Timer checks move the main looper's clock
 * on by three seconds and compare the seconds field. Thread checks scan every live thread's name
 * and stack frames. WxSDK is logged out after each test.
 */
package org.wx.share.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.TextureView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quanodor.screenshare.screenshare;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;
import org.signal.sdk.WxSDK;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.ui.camera.CameraShareActivity;

/** Sharing the camera from MainActivity to the receiver stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(), which every test calls first. All view helpers read from it.
     */
    private CameraShareActivity camera;

    @After
    public void leave() {
        WxSDK.logout(null);
    }

    @Test
    public void cameraIsSharedPausedSwitchedLitAndStopped() {
        open();
        // The first switch tap starts sharing. CastTest.streaming then waits until the receiver
        // reports a stream with at least one hello.
        tap(R.id.iv_switch);
        JSONObject stream = CastTest.streaming().getJSONObject("stream");
        System.out.println("camera stream at the receiver: " + stream);
        assertTrue(screenshare.GetInstance().isStart());
        assertEquals(R.drawable.camera_pause, icon(R.id.iv_switch));
        int shown = seconds();
        // idleFor moves the main looper clock three seconds on, so a running timer showing 5 must
        // then show 8.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("the timer runs", shown + 3, seconds());

        tap(R.id.iv_switch);
        assertEquals(R.drawable.camera_continue, icon(R.id.iv_switch));
        shown = seconds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // While paused, the same three seconds must leave the seconds field unchanged.
        assertEquals("paused", shown, seconds());
        tap(R.id.iv_switch);
        assertEquals(R.drawable.camera_pause, icon(R.id.iv_switch));

        tap(R.id.iv_flashbulb);
        assertEquals("torch on", R.drawable.camera_line, icon(R.id.iv_flashbulb));
        // One tap on the bitrate label must switch it to the text asserted next.
        tap(R.id.tv_bitrate);
        assertEquals("流畅", text(R.id.tv_bitrate));
        tap(R.id.iv_change);
        // isBackCamera is a static flag, so it is polled rather than read from a view, with up to
        // five seconds for the switch.
        Phone.waitFor("the front camera", () -> !CameraShareActivity.isBackCamera, 5000);

        camera.onBackPressed();
        // The receiver's entry losing its "cast" field means the stop reached it.
        Phone.waitFor("AirStop at the receiver", () -> CastTest.castAtReceiver().get("cast") == null, 8000);
        assertFalse(screenshare.GetInstance().isStart());
        assertTrue(camera.isFinishing());
        // Once the system takes the closed screen away, its timer stops.
        Phone.lastScreen.pause().stop().destroy();
        String last = text(R.id.timeView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("stopped with its screen", last, text(R.id.timeView));
    }

    @Test
    public void cameraComesBackAfterAPause() {
        open();
        Phone.lastScreen.pause();
        // Camera2Helper counts as running if a thread has that name or has a frame in a class of
        // that exact name.
        assertFalse("the camera stopped", running("Camera2Helper"));
        Phone.lastScreen.resume();
        assertTrue("the camera started again", running("Camera2Helper"));
    }

    @Test
    public void switchBeforeSharingLeavesNoThreadOnLeaving() {
        open();
        tap(R.id.iv_change);
        camera.onBackPressed();
        // Passes once no live thread has a stack frame in CameraShareActivity's code.
        Phone.waitFor("the switch's thread to end", () -> !running(CameraShareActivity.class.getName()), 3000);
    }

    /** The camera screen from MainActivity, with a back and a front camera, the permission granted and the preview up. */
    private void open() {
        // Ids 0 and 1 are the back and front lenses. Only the back one reports a flash, which the
        // torch tap relies on.
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        ShadowSettings.setCanDrawOverlays(true);
        Phone.connect().findViewById(R.id.rl_camera).performClick();
        camera = Phone.next(CameraShareActivity.class, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest ask = shadowOf(camera).getLastRequestedPermission();
        // The screen must ask for CAMERA first. The grant is recorded in the shadow before the
        // result callback, so a permission check made inside it also passes.
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        camera.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The preview's texture never becomes available on this host: hand it over as the view would.
        TextureView preview = camera.findViewById(R.id.texture_view);
        // The listener is called directly with a new SurfaceTexture and a 1080 by 1920 size.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
    }

    /** Whether a thread of that name runs, or one inside that class's code. */
    private static boolean running(String name) {
        // Matches on the thread's own name or on any frame's class name, so a helper thread with
        // another name still counts.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals(name)
                || java.util.Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().equals(name)));
    }

    private int seconds() {
        String t = text(R.id.timeView);
        // Takes the digits after the last colon as seconds, so "00:07" gives 7. An empty timer
        // counts as 0.
        return t.isEmpty() ? 0 : Integer.parseInt(t.substring(t.lastIndexOf(':') + 1));
    }

    private void addCamera(String id, int facing) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = Shadow.extract(c);
        s.set(CameraCharacteristics.LENS_FACING, facing);
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera(id, c);
    }

    private int icon(int id) {
        // getCreatedFromResId gives the drawable resource the ImageView was set from, so icon
        // changes are compared by resource id.
        return shadowOf(((ImageView) camera.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) camera.findViewById(id)).getText().toString();
    }

    /** A tap a little later than the last one (the screen drops taps within a second of the last). */
    private void tap(int id) {
        // Moves time on by 1100 ms, just over the one-second window. idle then runs the work the
        // click posted.
        Phone.pass(1100);
        camera.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
