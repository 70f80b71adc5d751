/*
 * Exercises screen casting from the main screen's share button. It answers the microphone and
 * overlay permission prompts, then the system capture consent with a proxied projection token, and
 * checks the receiver's status over HTTP. connect() creates the projection service with
 * Robolectric and registers its binder as the bind target before any cast starts. Other cases
 * cover a receiver that refuses or has no free screen slot, a stop pushed by the receiver, the
 * mouse screen ending a running cast, and rotation reported as an angle. castAtReceiver and
 * streaming are package-visible and CameraShareTest uses them too.
 */
package org.wx.share.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quanodor.screenshare.screenshare;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.signal.sdk.WxSDK;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.service.MediaProjectionService;
import org.wx.share.ui.main.MainActivity;
import org.wx.share.ui.main.MediaProjectionHelper;
import org.wx.share.ui.mouse.MouseActivity;
import org.wx.share.utils.Constant;

/** Casting the screen from MainActivity's share button to the receiver stand-in, and rotation. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    /**
     * Created in connect(). Its isStart flag shows whether the encoders run.
     */
    private MediaProjectionService service;

    @After
    public void leave() {
        // Puts the receiver back to accepting casts with up to four screens after every test,
        // since the refusal test changes both settings.
        Phone.http("POST", Phone.receiver() + "/control/set?refuse=false&maxScreens=4", "");
        WxSDK.logout(null);
    }

    @Test
    public void shareButtonCastsTheScreenToTheReceiverAndStopsIt() {
        connect();
        tap(R.id.shadowViewRelativeLayout);
        // The audio switch is on by default: the microphone is asked for first.
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, ask.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Then the overlay permission, in the system settings.
        ShadowActivity.IntentForResult overlay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        // Looks for any window added to Robolectric's window manager with
        // TYPE_APPLICATION_OVERLAY.
        assertTrue("the overlay window", ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE)))
                .getViews().stream().anyMatch(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type
                        == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
        consent();

        JSONObject stream = streaming().getJSONObject("stream");
        System.out.println("stream at the receiver: " + stream);
        assertEquals("结束投屏", shareText());
        assertTrue("encoders started on the projection", service.isStart);
        assertTrue("the screen mirrored into the video encoder", mirrored());
        assertTrue(screenshare.GetInstance().isStart());

        tap(R.id.shadowViewRelativeLayout);
        Phone.waitFor("AirStop at the receiver", () -> castAtReceiver().get("cast") == null, 8000);
        assertEquals("开始投屏", shareText());
        assertFalse(screenshare.GetInstance().isStart());
        assertFalse(service.isStart);
        assertFalse(mirrored());
        // Exactly one unbound connection is expected once the cast has stopped.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void refusalsShowTheirPopupsAndResetTheButton() {
        connect();
        allowed();
        // refuse=true makes the receiver turn down the next cast.
        Phone.http("POST", Phone.receiver() + "/control/set?refuse=true", "");
        tap(R.id.shadowViewRelativeLayout);
        consent();
        Phone.waitFor("the refusal", () -> "投屏被拒绝".equals(popup()), 8000);
        assertEquals("开始投屏", shareText());
        assertFalse(service.isStart);
        // Dismisses the refusal popup so the second attempt starts from a clear screen.
        Phone.tapInDialog(R.id.tv_cancel);

        // maxScreens=0 leaves no screen slot, so this attempt must end in the screen-limit popup
        // instead.
        Phone.http("POST", Phone.receiver() + "/control/set?refuse=false&maxScreens=0", "");
        tap(R.id.shadowViewRelativeLayout);
        consent();
        Phone.waitFor("the screen limit", () -> "投屏设备数量已达上限".equals(popup()), 8000);
        assertEquals("开始投屏", shareText());
        assertFalse(WXApp.getInstance.isAirStart);
    }

    @Test
    public void stopPushedByTheReceiverEndsTheCast() {
        connect();
        allowed();
        tap(R.id.shadowViewRelativeLayout);
        consent();
        // The push is addressed by the userId the receiver lists for this phone's cast.
        String user = streaming().getString("userId");
        assertEquals("结束投屏", shareText());
        Phone.http("POST", Phone.receiver() + "/control/push?srvType=4&user=" + user, "");
        Phone.waitFor("the cast to end on the phone", () -> "开始投屏".equals(shareText()), 8000);
        assertFalse(screenshare.GetInstance().isStart());
        assertFalse(service.isStart);
        assertFalse(MediaProjectionHelper.getInstance().isStartShare());
    }

    @Test
    public void mouseWhileCastingAsksAndEndsTheCastFirst() {
        connect();
        allowed();
        tap(R.id.shadowViewRelativeLayout);
        consent();
        streaming();
        tap(R.id.rl_mouse);
        // While casting, the mouse tap first shows a dialog with the closetouping2mouse text.
        // Confirming it must end the cast before MouseActivity opens.
        assertEquals(main.getString(R.string.closetouping2mouse), popup());
        Phone.tapInDialog(R.id.tv_confirm);
        Phone.next(MouseActivity.class, 8000);
        assertFalse(service.isStart);
        assertNull(castAtReceiver().get("cast"));
    }

    @Test
    public void turningThePhoneSendsTheAngle() {
        connect();
        ShadowDisplay display = Shadow.extract(main.getWindowManager().getDefaultDisplay());
        // Each pair is the Surface rotation set on the display and the angle in degrees the
        // receiver must then report. The angle is compared modulo 360, so 450 would count as 90.
        for (int[] turn : new int[][]{{Surface.ROTATION_90, 90}, {Surface.ROTATION_180, 180}}) {
            display.setRotation(turn[0]);
            // A configuration-change broadcast follows each rotation, as the system sends when the
            // phone turns.
            app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
            Phone.waitFor("the angle " + turn[1] + " at the receiver",
                    () -> Phone.receiverStatus().getIntValue("angle") % 360 == turn[1], 8000);
        }
    }

    /** Connected, with the projection service bound as the system would bind it. */
    private void connect() {
        main = Phone.connect();
        // create() runs only onCreate. The binder from onBind is then registered, so a bindService
        // call for this component receives it.
        service = Robolectric.buildService(MediaProjectionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaProjectionService.class),
                service.onBind(new Intent(app, MediaProjectionService.class)));
    }

    /** The microphone and the overlay are already allowed. */
    private void allowed() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private boolean mirrored() {
        return Arrays.stream(app.getSystemService(DisplayManager.class).getDisplays()).anyMatch(d -> "screenshare".equals(d.getName()));
    }

    private static String popup() {
        return Phone.dialog() == null ? null : ((TextView) Phone.dialog().findViewById(R.id.tv_content)).getText().toString();
    }

    /** The user allows the capture: the system's consent screen hands back a projection token. */
    private void consent() {
        // A one-element array lets the lambda keep the request it polled, because a local captured
        // by a lambda must be effectively final.
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        Phone.waitFor("the capture consent", () -> (asked[0] = shadowOf(main).getNextStartedActivityForResult()) != null, 5000);
        assertEquals(MediaProjectionHelper.REQUEST_CODE, asked[0].requestCode);
        Binder token = new Binder();
        // The proxy answers asBinder with the token, boolean methods with true, int methods with 0
        // and all others with null. attachInterface makes the binder return this proxy locally, so
        // projection calls stay in-process.
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, a) -> m.getName().equals("asBinder") ? token
                        : m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null),
                IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The token goes under the platform's media-projection extra key, in a RESULT_OK answer to
        // the request the app made.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        shadowOf(main).receiveResult(asked[0].intent, Activity.RESULT_OK, new Intent().putExtras(extras));
    }

    /** This phone's entry at the receiver. */
    static JSONObject castAtReceiver() {
        // The receiver lists each phone under its userId followed by Constant.ANDROIDID.
        String me = WXApp.getInstance.userId + Constant.ANDROIDID;
        for (Object phone : Phone.receiverStatus().getJSONArray("connected")) {
            if (me.equals(((JSONObject) phone).getString("userId"))) {
                return (JSONObject) phone;
            }
        }
        // Fails the test at once when this phone is missing from the connected list, instead of
        // returning null.
        throw new AssertionError(me + " is not connected at the receiver");
    }

    /** This phone's entry at the receiver, once a cast's hello came in on the answered port. */
    static JSONObject streaming() {
        // Needs both a cast entry and a stream hellos count above 0. A cast entry alone does not
        // count.
        Phone.waitFor("the cast's stream at the receiver", () -> castAtReceiver().get("cast") != null
                && castAtReceiver().getJSONObject("stream").getIntValue("hellos") > 0, 8000);
        return castAtReceiver();
    }

    private String shareText() {
        // The share label's text tells whether a cast is running.
        return ((TextView) main.findViewById(R.id.tv_share)).getText().toString();
    }

    /** A tap a little later than the last one (the screen drops taps within a second of the last). */
    private void tap(int id) {
        Phone.pass(1100);
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
