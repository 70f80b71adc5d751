package org.wx.share.media;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.Socket;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.signal.sdk.WxSDK;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.files.Storage;
import org.wx.share.ui.filepick.media.MediaActivity;
import org.wx.share.ui.filepick.media.MediaPlayActivity;

/** The phone's videos and music, and the way from the launcher to the media screen. */
final class Library {
    static ActivityController<? extends Activity> mainScreen, mediaScreen;

    private Library() {
    }

    /**
     * Videos: clip.mp4 (1 min, 2 May) and trip.mov (5 s, 1 May); music: 音乐.wav (3 s), bird.wav
     * (2 s), 阿姨.wav (1 s). Then from the launcher to the media screen, connected.
     */
    static MediaActivity open() {
        Storage.put("Movies/clip.mp4", Storage.mp4(60, 3000), 2, 600);
        Storage.put("DCIM/Camera/trip.mov", Storage.mp4(5, 1000), 1, 600);
        Storage.put("Music/音乐.wav", Storage.wav(3), 2, 500);
        Storage.put("Music/bird.wav", Storage.wav(2), 2, 400);
        Storage.put("Music/阿姨.wav", Storage.wav(1), 1, 400);
        Storage.mediaStore(true);
        ShadowSettings.setCanDrawOverlays(true);
        Phone.connect().findViewById(R.id.rl_audioandvideo).performClick();
        mainScreen = Phone.lastScreen;
        MediaActivity media = Phone.next(MediaActivity.class, 5000);
        mediaScreen = Phone.lastScreen;
        return media;
    }

    static RecyclerView videos(MediaActivity media) {
        Phone.waitFor("the videos", () -> {
            RecyclerView grid = media.findViewById(R.id.video_recyclerView);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4;
        }, 10000);
        return media.findViewById(R.id.video_recyclerView);
    }

    static View row(RecyclerView list, int i) {
        Phone.waitFor("row " + i, () -> list.findViewHolderForAdapterPosition(i) != null, 3000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Sends clip.mp4 from the video tab; the player it opens. */
    static MediaPlayActivity playClip(MediaActivity media) {
        row(videos(media), 1).findViewById(R.id.tv_video_send).performClick();
        return Phone.next(MediaPlayActivity.class, 10000);
    }

    /** What the receiver plays, or null. */
    static JSONObject playing() {
        return Phone.receiverStatus().getJSONObject("media");
    }

    /** Whether anything answers on the phone's media port. */
    static boolean serving() {
        try (Socket s = new Socket("127.0.0.1", 8080)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Ends a run as the user leaving the app would: the share and the signalling link. */
    static void leave() {
        WXApp.getInstance.destory();
        WxSDK.logout(null);
        Phone.pass(300);
    }
}
