package org.wx.share.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.imageio.ImageIO;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.ui.connect.ConnectActivity;
import org.wx.share.ui.me.PersonCenterActivity;
import org.wx.share.utils.Constant;
import org.wx.share.utils.SPUtil;
import org.wx.share.view.MyEditView;

/** The account screens' shared steps: users on the backend stand-in, taps, typing, toasts. */
final class Account {
    private static long lastTap;

    private Account() {
    }

    /** The backend stand-in's reply to one of its own paths, as JSON. */
    static JSONObject backend(String method, String path, String body) {
        return JSON.parseObject(Phone.http(method, Phone.backend() + path, body));
    }

    /** The code that the stand-in's SMS gateway last sent to the phone. */
    static String sms(String phone) {
        return backend("GET", "/stub/sms?phone=" + phone, null).getJSONObject("data").getString("code");
    }

    /** A user registered straight on the backend, for jobs that start from a logged-in account. */
    static void user(String phone, String password) {
        backend("POST", "/gateway/user/edu/cloud/v3/send/register/sms/captcha", "{\"phone\":\"" + phone + "\"}");
        JSONObject reply = backend("POST", "/gateway/user/edu/cloud/v3/register/user/by/phoneNumber",
                "{\"phone\":\"" + phone + "\",\"password\":\"" + password + "\",\"code\":\"" + sms(phone) + "\"}");
        if (!"200".equals(reply.getString("code"))) {
            throw new IllegalStateException(reply.toJSONString());
        }
    }

    /** Gives the user a nickname and an uploaded avatar straight on the backend; the avatar's path. */
    static String avatar(String phone, String password, String name) {
        try {
            String token = backend("POST", "/gateway/user/user/login", "{\"phone\":\"" + phone + "\",\"password\":\""
                    + password + "\"}").getJSONObject("data").getString("app_token");
            HttpURLConnection c = (HttpURLConnection) new URL(Phone.backend() + "/gateway/basic/upload/hero/file").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            ImageIO.write(img, "png", png);
            try (OutputStream out = c.getOutputStream()) {
                out.write("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                out.write(png.toByteArray());
                out.write("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
            }
            String head;
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
                head = JSON.parseObject(s.useDelimiter("\\A").next()).getJSONObject("data").getString("accessUrl");
            }
            c = (HttpURLConnection) new URL(Phone.backend() + "/gateway/user/user/modify/user").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("access_token", token);
            c.getOutputStream().write(("{\"name\":\"" + name + "\",\"headPath\":\"" + head + "\"}").getBytes(StandardCharsets.UTF_8));
            if (c.getResponseCode() != 200) {
                throw new IllegalStateException("modify user: " + c.getResponseCode());
            }
            return head;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's start up to the connect screen, with the consent given and permissions explained. */
    static ConnectActivity start() {
        Phone.backend();
        Phone.wifi();
        SPUtil.put(RuntimeEnvironment.getApplication(), "yszc", true);
        SPUtil.put(RuntimeEnvironment.getApplication(), Constant.FIRSTINSTALL, false);
        Phone.launch();
        return Phone.next(ConnectActivity.class, 5000);
    }

    /** The login that an earlier session saved on the phone: the account and its token, no password. */
    static void saved(String phone, String password) {
        JSONObject data = backend("POST", "/gateway/user/user/login", "{\"phone\":\"" + phone + "\",\"password\":\""
                + password + "\"}").getJSONObject("data");
        SPUtil.put(RuntimeEnvironment.getApplication(), Constant.USERNAME, phone);
        SPUtil.put(RuntimeEnvironment.getApplication(), Constant.NICKNAME, phone);
        SPUtil.put(RuntimeEnvironment.getApplication(), Constant.APPTOKEN, data.getString("app_token"));
        SPUtil.put(RuntimeEnvironment.getApplication(), Constant.USERID, data.getJSONObject("user").getString("uuid"));
    }

    /** From the app's start to the person centre, with a saved login when a phone is given. */
    static PersonCenterActivity personCentre(String phone, String password) {
        if (phone != null) {
            saved(phone, password);
        }
        return personCentre(start());
    }

    /** The connect screen's person centre button, and the person centre once it has loaded. */
    static PersonCenterActivity personCentre(ConnectActivity connect) {
        boolean saved = !SPUtil.get(connect, Constant.USERNAME, "").toString().isEmpty();
        front(connect);
        tap(connect, R.id.iv_center);
        leave(connect);
        PersonCenterActivity centre = Phone.next(PersonCenterActivity.class, 5000);
        TextView nickname = centre.findViewById(R.id.tv_nickname);
        Phone.waitFor("the person centre", () -> Phone.dialog() == null && nickname.length() > 0
                && saved != nickname.getText().toString().equals("登录"), 10000);
        return centre;
    }

    /** A screen back in front, as Android resumes it when the one above it closes. */
    static void front(Activity screen) {
        if (!((LifecycleOwner) screen).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        }
    }

    /** The screen in front when it opens another one, as Android pauses it. */
    static void leave(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
    }

    /** A tap as a user makes it, at least a second after the one before (the screens drop quicker ones). */
    static void tap(View v) {
        if (!v.isShown() || !v.isEnabled()) {
            throw new AssertionError("the user cannot tap " + v.getResources().getResourceEntryName(v.getId()));
        }
        long wait = lastTap + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            Phone.pass(wait);
        }
        lastTap = System.currentTimeMillis();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    /** Types into a text field or one of the app's MyEditView fields. */
    static void type(Activity screen, int id, String text) {
        View v = screen.findViewById(id);
        EditText field = v instanceof MyEditView ? ((MyEditView) v).getView() : (EditText) v;
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the toast shown last, plain or with the app's own toast view. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        View v = t.getView();
        TextView own = v == null ? null : v.findViewById(R.id.toast_text);
        return own != null ? own.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with the given text. */
    static void waitToast(String text) {
        Phone.waitFor("toast " + text + " (last: " + toast() + ")", () -> text.equals(toast()), 10000);
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void back(Activity caller, Activity done) {
        Phone.waitFor(done.getClass().getSimpleName() + " finishing", done::isFinishing, 10000);
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
