package org.wx.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.wx.share.utils.SPUtil;

/** Drives the app under Robolectric as a user would: the stand-ins, the Wi-Fi, the started screens. */
public final class Phone {
    /** The phone's Wi-Fi address; the receiver stand-in sits beside it on 127.0.0.2. */
    public static final String IP = "127.0.0.1";
    public static final String RECEIVER_IP = "127.0.0.2";
    private static Process receiver, backend;
    private static String backendUrl;
    /** The screen that next brought up last, to take it through the rest of its life (pause, stop, destroy). */
    public static ActivityController<? extends Activity> lastScreen;

    private Phone() {
    }

    /** Starts the receiver stand-in once per run; its control address. */
    public static synchronized String receiver() {
        if (receiver == null) {
            receiver = launch("READY", line -> { }, "stubs/receiver/Receiver.java", "--ip", RECEIVER_IP);
        }
        return "http://" + RECEIVER_IP + ":1989";
    }

    /** Starts the backend stand-in once per run on a free port and points WXClient at it. */
    public static synchronized String backend() {
        if (backend == null) {
            File data = new File("target/backend-test-" + System.nanoTime());
            backend = launch("listening on", line -> backendUrl = line.substring(line.indexOf("http://")).trim(),
                    "stubs/backend/Backend.java", "0", data.getPath());
            System.setProperty("wx.server", backendUrl);
        }
        return backendUrl;
    }

    /** A second receiver stand-in at the given address, with the defaults that follow from it unless options say otherwise; the caller ends it. */
    public static Process otherReceiver(String ip, String... options) {
        return launch("READY", line -> { }, java.util.stream.Stream.concat(java.util.stream.Stream.of(
                "stubs/receiver/Receiver.java", "--ip", ip), java.util.stream.Stream.of(options)).toArray(String[]::new));
    }

    /** Starts a stand-in and waits for its line that holds ready, which it hands to onReady. */
    private static Process launch(String ready, java.util.function.Consumer<String> onReady, String... args) {
        try {
            String[] cmd = new String[args.length + 1];
            cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
            System.arraycopy(args, 0, cmd, 1, args.length);
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null && !line.contains(ready)) {
                System.out.println(line);
            }
            if (line == null) {
                throw new IllegalStateException(args[0] + " did not start");
            }
            onReady.accept(line);
            Thread drain = new Thread(() -> in.lines().forEach(l -> System.out.println("[" + args[0] + "] " + l)));
            drain.setDaemon(true);
            drain.start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            return p;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An HTTP call to a stand-in's own paths; the body of the reply. */
    public static String http(String method, String url, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner s = new Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
                return s.useDelimiter("\\A").hasNext() ? s.next() : "";
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Connected Wi-Fi "office" at {@link #IP}, and a device id. */
    public static void wifi() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        try {
            shadowOf(info).setInetAddress(java.net.InetAddress.getByName(IP));
        } catch (java.net.UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(info).setSSID("office");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    /** Runs the main looper (and real time for the app's threads) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the app's timers run for the given time. */
    public static void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor("time", () -> System.currentTimeMillis() >= end, ms + 1000);
    }

    /** The screens that the running test brought up; closed before its next launch, and by TestWXApp when it ends. */
    private static final java.util.List<ActivityController<? extends Activity>> screens = new java.util.ArrayList<>();

    /** Closes the screens brought up so far, while their receivers are registered: their threads and sockets would go on. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> screen : screens) {
            for (Runnable step : new Runnable[]{screen::pause, screen::stop, screen::destroy}) {
                try {
                    step.run();
                } catch (RuntimeException e) {
                    System.out.println("closing " + screen.get() + ": " + e);
                }
            }
        }
        screens.clear();
        // ButterKnife re-enables clicks by a message on the main looper, which Robolectric drops
        // between tests; a click that ended this test would mute every later one.
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The launcher's tap on the icon. */
    public static ActivityController<Activity> launch() {
        closeAll();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<Activity> screen = Robolectric.buildActivity(cls, intent).setup();
            screens.add(screen);
            return screen;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the screen that the app starts next and brings it up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> expected, long ms) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        // System screens (settings, the camera, the installer, the capture consent) have no component of the app's.
        waitFor(expected.getSimpleName(), () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent() != null && app.getPackageName().equals(started[0].getComponent().getPackageName()), ms);
        if (!expected.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        ActivityController<T> screen = Robolectric.buildActivity(expected, marshalled(started[0])).setup();
        screens.add(screen);
        lastScreen = screen;
        return screen.get();
    }

    /** The intent as the system hands it to another screen: written to a parcel and read back, extras copied. */
    public static Intent marshalled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** From the launcher to MainActivity, connected to the receiver stand-in through its row in the list. */
    public static org.wx.share.ui.main.MainActivity connect() {
        org.wx.share.ui.connect.ConnectActivity screen = connectScreen();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor("the receiver in the list", () -> list.getAdapter().getItemCount() > 0
                && list.findViewHolderForAdapterPosition(0) != null, 15000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return next(org.wx.share.ui.main.MainActivity.class, 15000);
    }

    /** From the launcher to the connect screen, with the receiver stand-in running and consent given. */
    public static org.wx.share.ui.connect.ConnectActivity connectScreen() {
        receiver();
        wifi();
        SPUtil.put(RuntimeEnvironment.getApplication(), "yszc", true);
        launch();
        return next(org.wx.share.ui.connect.ConnectActivity.class, 5000);
    }

    /** The receiver stand-in's state. */
    public static JSONObject receiverStatus() {
        return JSON.parseObject(http("GET", receiver() + "/control/status", null));
    }

    /** The popup or dialog in front, as the user sees it. */
    public static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    /** Whether the dialog in front shows a popup of the given class. */
    public static boolean shows(Class<? extends View> popup) {
        return find(dialog(), popup) != null;
    }

    private static View find(View v, Class<? extends View> cls) {
        if (v == null || cls.isInstance(v)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a view of the shown popup of the given class, in front or behind another dialog. */
    public static void tapInPopup(Class<? extends View> popup, int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View p = d.isShowing() ? find(d.getWindow().getDecorView(), popup) : null;
            if (p != null) {
                p.findViewById(id).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + popup.getSimpleName() + " shown");
    }

    /** Taps a view of the dialog in front. */
    public static void tapInDialog(int id) {
        View v = dialog().findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
