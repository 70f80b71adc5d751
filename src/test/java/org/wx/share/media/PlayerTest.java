/*
 * Robolectric tests that drive the media share screens against a receiver and check each step
 * through the fields of Library.playing(): path, button, volume, playtime, reads and bad. Each
 * test opens the media screen with Library.open, starts a clip with Library.playClip, then acts on
 * views and polls with Phone.waitFor until the receiver's state changes. The waits' own labels
 * pair button 2 with paused, 1 with playing and 3 with the end of the file. Library.playing()
 * turning null is taken as the receiver having stopped.
 */
package org.wx.share.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.files.Storage;
import org.wx.share.ui.filepick.media.MediaActivity;
import org.wx.share.ui.filepick.media.MediaPlayActivity;
import org.wx.share.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * JUnit runs this after every test, including one whose assertion failed, so Library.leave
     * always follows a test.
     */
    @After
    public void leave() {
        Library.leave();
    }

    @Test
    public void playerFollowsTheReceiverAndItsControlsReachIt() {
        MediaActivity media = Library.open();
        MediaPlayActivity player = Library.playClip(media);
        SeekBar bar = player.findViewById(R.id.seekbar_play);
        // The test treats progress 300 as playtime 30, and later progress 20 as playtime 2, so the
        // bar runs ten steps per playtime unit: 600 steps for 60.
        assertEquals(600, bar.getMax());
        Phone.waitFor("progress from the receiver", () -> bar.getProgress() >= 10, 10000);
        assertEquals("http://127.0.0.1:8080", Library.playing().getString("path"));

        // Each click waits for the new button value before the next click, so the second toggle is
        // never sent while the first is still pending.
        player.findViewById(R.id.rl_play).performClick();
        Phone.waitFor("paused", () -> Library.playing().getIntValue("button") == 2, 5000);
        player.findViewById(R.id.rl_play).performClick();
        Phone.waitFor("playing again", () -> Library.playing().getIntValue("button") == 1, 5000);
        // A start volume of 50 is implied: one step down gives 40 and one step up returns to 50, a
        // step of 10.
        player.findViewById(R.id.rl_vol_min).performClick();
        Phone.waitFor("quieter", () -> Library.playing().getIntValue("volume") == 40, 5000);
        player.findViewById(R.id.rl_vol_add).performClick();
        Phone.waitFor("louder", () -> Library.playing().getIntValue("volume") == 50, 5000);

        // setProgress alone fires onProgressChanged with fromUser false, so the start and stop
        // tracking calls around it stand in for a drag by touch.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(300);
        drag.onStopTrackingTouch(bar);
        Phone.waitFor("the receiver at 0:30", () -> Library.playing().getIntValue("playtime") >= 30, 5000);
        // The read count is taken after the seek lands, so if reads is 5 here the next wait needs
        // 8 or more: fresh reads from the new position.
        int reads = Library.playing().getIntValue("reads");
        Phone.waitFor("reads from 0:30", () -> Library.playing().getIntValue("reads") > reads + 2, 5000);
        // The bar only gets back to 300 once it follows the receiver again, and tv_seek must then
        // be hidden.
        Phone.waitFor("the bar at 0:30", () -> bar.getProgress() >= 300
                && player.findViewById(R.id.tv_seek).getVisibility() == View.GONE, 5000);
        assertEquals(0, Library.playing().getIntValue("bad"));

        // The activity is finishing right after the click, before the receiver has stopped; the
        // receiver is then polled separately.
        player.findViewById(R.id.rl_stopplay).performClick();
        assertTrue(player.isFinishing());
        Phone.waitFor("the receiver stopped", () -> Library.playing() == null, 5000);
        assertNull(WXApp.getInstance.mMediaServer);
        assertFalse("port 8080 is free for the next share", Library.serving());
        // Robolectric does not pass a result from one activity to another on its own, so the
        // player's result is handed to the media screen with request code 5561.
        shadowOf(media).receiveResult(player.getIntent(), 5561, Phone.marshalled(shadowOf(player).getResultIntent()));
        assertFalse(media.isShareing);
    }

    @Test
    public void stopFromTheReceiverClosesThePlayerAndItsServer() {
        MediaPlayActivity player = Library.playClip(Library.open());
        Phone.waitFor("the receiver reading", () -> Library.playing().getIntValue("reads") > 0, 10000);
        // Only this push to the receiver's control path, with srvType 11, is sent; it must be
        // enough to finish the player and clear both app fields checked below.
        Phone.http("POST", Phone.receiver() + "/control/push?user=all&srvType=11", "");
        Phone.waitFor("the player closed", player::isFinishing, 5000);
        assertNull(WXApp.getInstance.mMediaServer);
        assertFalse(WXApp.getInstance.isShareMedia);
        assertFalse(Library.serving());
    }

    @Test
    public void nowSharingBarsReopenThePlayerAndStopTheShare() {
        MediaActivity media = Library.open();
        MediaPlayActivity player = Library.playClip(media);
        Phone.waitFor("two seconds played", () -> Library.playing().getIntValue("playtime") >= 2, 10000);
        player.findViewById(R.id.iv_bar_back).performClick();
        Phone.pass(100);
        // Cycling the screen through pause and resume makes the now-sharing bar be read after a
        // fresh resume.
        Library.mediaScreen.pause().resume();
        assertEquals(View.VISIBLE, media.findViewById(R.id.rl_playing).getVisibility());
        assertEquals("clip.mp4", text(media, R.id.tv_playing));
        assertEquals(media.getString(R.string.shipingongxianging), text(media, R.id.tv_shaing));

        media.findViewById(R.id.rl_playing).performClick();
        MediaPlayActivity again = Phone.next(MediaPlayActivity.class, 10000);
        // Playtime was at least 2 before going back, which at ten bar steps per unit puts the bar
        // at 20 or more.
        assertTrue("opens at the receiver's position", ((SeekBar) again.findViewById(R.id.seekbar_play)).getProgress() >= 20);
        assertEquals("clip.mp4", text(again, R.id.tv_filename));
        int reads = Library.playing().getIntValue("reads");
        // Reads counted before reopening keep rising, so reopening from the bar continues the
        // running share.
        Phone.waitFor("the same server still read", () -> Library.playing().getIntValue("reads") > reads, 5000);
        again.findViewById(R.id.iv_bar_back).performClick();
        Phone.pass(100);

        MainActivity main = (MainActivity) Library.mainScreen.get();
        Library.mainScreen.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_playing).getVisibility());
        assertEquals("clip.mp4", text(main, R.id.tv_playing));
        main.findViewById(R.id.rl_stopplay).performClick();
        // The confirm tap hides the bar at once, before the receiver has stopped.
        Phone.tapInDialog(R.id.tv_confirm);
        assertEquals(View.GONE, main.findViewById(R.id.rl_playing).getVisibility());
        Phone.waitFor("the receiver stopped", () -> Library.playing() == null, 5000);
        assertFalse(Library.serving());
    }

    @Test
    public void aSecondVideoThenAnAudioSharedOverTheFirstEachPlayWhole() {
        MediaActivity media = Library.open();
        MediaPlayActivity first = Library.playClip(media);
        Phone.waitFor("the receiver reading clip.mp4", () -> Library.playing().getIntValue("reads") > 0, 10000);
        first.findViewById(R.id.iv_bar_back).performClick();
        Phone.pass(1000);

        // Row 3 of the video list is trip.mov, which playedWhole then expects to run for 5 units.
        Library.row(Library.videos(media), 3).findViewById(R.id.tv_video_send).performClick();
        assertEquals("trip.mov", text(Phone.next(MediaPlayActivity.class, 10000), R.id.tv_filename));
        playedWhole(5);

        ((ViewPager) media.findViewById(R.id.vp)).setCurrentItem(1);
        ListView music = media.findViewById(R.id.country_lvcountry);
        Phone.waitFor("the music", () -> music.getChildCount() == 3, 10000);
        music.getChildAt(2).findViewById(R.id.tv_video_send).performClick();
        assertEquals("音乐.wav", text(Phone.next(MediaPlayActivity.class, 10000), R.id.tv_filename));
        playedWhole(3);
    }

    @Test
    public void twoOverlappingRangeReadsEachGetTheirBytes() throws Exception {
        MediaActivity media = Library.open();
        // 16 << 20 is 16,777,216 bytes.
        byte[] clip = Storage.mp4(60, 16 << 20);
        Storage.put("Movies/clip.mp4", clip, 2, 600);
        Library.playClip(media);
        Phone.waitFor("the receiver reading", () -> Library.playing().getIntValue("reads") > 0, 10000);
        // The whole-file stream is opened and one byte read, then left open while the second range
        // is read in full, so both reads are served at the same time.
        InputStream whole = range("0-").getInputStream();
        // read() gives 0 to 255 while Java bytes are signed, hence the mask.
        assertEquals(clip[0] & 0xff, whole.read());
        assertArrayEquals(Arrays.copyOfRange(clip, 100, 200), range("100-199").getInputStream().readAllBytes());
        // The open stream must resume at byte 1, after the single byte read earlier.
        assertArrayEquals(Arrays.copyOfRange(clip, 1, clip.length), whole.readAllBytes());
    }

    /**
     * openConnection sends nothing yet, so the Range header set here goes out with getInputStream;
     * "bytes=100-199" is inclusive, 100 bytes, matching copyOfRange(100, 200).
     */
    private static HttpURLConnection range(String bytes) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080").openConnection();
        c.setRequestProperty("Range", "bytes=" + bytes);
        return c;
    }

    /** The receiver played the file that the phone now serves to its end, each read matching it. */
    private static void playedWhole(int seconds) {
        // Playtime must then equal seconds exactly, and on failure the message is the receiver's
        // whole state as JSON.
        Phone.waitFor("the end of the file", () -> Library.playing().getIntValue("button") == 3, 15000);
        assertEquals(seconds, Library.playing().getIntValue("playtime"));
        assertEquals(Library.playing().toJSONString(), 0, Library.playing().getIntValue("bad"));
    }

    /**
     * The cast throws ClassCastException when the id is not a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
