/*
 * Opens the media screen over a fixed library of two videos and three songs and checks each tab's
 * list. It then sends one item and checks the player screen and what the receiver reports about
 * playing it. Both tests expect the receiver to read the phone's file at least twice with no bad
 * reads, and the teardown ends the share and the link.
 */
package org.wx.share.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.ui.filepick.media.MediaActivity;
import org.wx.share.ui.filepick.media.MediaPlayActivity;
import org.wx.share.ui.filepick.media.SideBar;

@RunWith(RobolectricTestRunner.class)
public class MediaListTest {

    @After
    public void leave() {
        Library.leave();
    }

    @Test
    public void videosByDayWithLengthAndSizeSendOneToTheReceiver() {
        MediaActivity media = Library.open();
        // Four items: a header and a video for each of the two days.
        RecyclerView grid = Library.videos(media);
        assertEquals("2024年05月02日", text(Library.row(grid, 0), R.id.tv_title));
        assertEquals("00:01:00", text(Library.row(grid, 1), R.id.tv_time));
        // The size is the whole file that Storage.mp4 builds: 20 + 116 + 8 + 3000 = 3144 bytes.
        assertEquals(Formatter.formatFileSize(media, 20 + 116 + 8 + 3000), text(Library.row(grid, 1), R.id.tv_size));
        assertEquals("2024年05月01日", text(Library.row(grid, 2), R.id.tv_title));
        assertEquals("00:00:05", text(Library.row(grid, 3), R.id.tv_time));
        View cell = Library.row(grid, 1);
        // Each part is mapped into the cell's coordinates and must lie fully inside the cell with
        // a nonzero width.
        for (int id : new int[]{R.id.iv_video, R.id.tv_time, R.id.tv_size, R.id.tv_video_send}) {
            Rect r = new Rect(0, 0, cell.findViewById(id).getWidth(), cell.findViewById(id).getHeight());
            ((ViewGroup) cell).offsetDescendantRectToMyCoords(cell.findViewById(id), r);
            assertTrue("shown whole in the half-width cell: " + r, r.width() > 0 && r.left >= 0 && r.right <= cell.getWidth());
        }

        // Row 1 is clip.mp4; the player must show its name and one-minute length.
        MediaPlayActivity player = Library.playClip(media);
        assertEquals(media.getString(R.string.shipingongxiang), text(player.getWindow().getDecorView(), R.id.tv_bar_title));
        assertEquals("clip.mp4", text(player.getWindow().getDecorView(), R.id.tv_filename));
        assertEquals("00:01:00", text(player.getWindow().getDecorView(), R.id.tv_end));
        assertEquals("video", Library.playing().getString("kind"));
        // The receiver must report a video, then at least two reads of the file with none bad.
        Phone.waitFor("the receiver reading the phone's file", () -> Library.playing().getIntValue("reads") >= 2, 10000);
        assertEquals(0, Library.playing().getIntValue("bad"));
    }

    @Test
    public void musicSortedByPinyinWithTheLetterBarSendsOneToTheReceiver() {
        MediaActivity media = Library.open();
        ((ViewPager) media.findViewById(R.id.vp)).setCurrentItem(1);
        ListView list = media.findViewById(R.id.country_lvcountry);
        Phone.waitFor("the music", () -> list.getAdapter() != null && list.getChildCount() == 3, 10000);
        // Sorted by the pinyin of each name: 阿姨 under A, bird under B, 音乐 under Y.
        String[][] rows = {{"A", "阿姨.wav", "00:00:01"}, {"B", "bird.wav", "00:00:02"}, {"Y", "音乐.wav", "00:00:03"}};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i][0], text(row, R.id.tv_catalog));
            assertEquals(rows[i][1], text(row, R.id.tv_file_name));
            assertEquals(rows[i][2], text(row, R.id.tv_time));
        }

        SideBar bar = media.findViewById(R.id.sidrbar);
        TextView letter = media.findViewById(R.id.dialog);
        // The middle of the 25th of 27 equal slots in the bar's padded height, (24 + 0.5) / 27 of
        // it, which the bar must map to Y.
        float y = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) * 24.5f / 27;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        // Touching shows the letter and selects the first row under it, row 2.
        assertEquals("Y", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals(2, list.getSelectedItemPosition());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        // Lifting hides the letter again.
        assertEquals(View.INVISIBLE, letter.getVisibility());

        list.getChildAt(2).findViewById(R.id.tv_video_send).performClick();
        MediaPlayActivity player = Phone.next(MediaPlayActivity.class, 10000);
        assertEquals(media.getString(R.string.yinpingongxiang), text(player.getWindow().getDecorView(), R.id.tv_bar_title));
        assertEquals("音乐.wav", text(player.getWindow().getDecorView(), R.id.tv_filename));
        assertEquals("00:00:03", text(player.getWindow().getDecorView(), R.id.tv_end));
        assertEquals("audio", Library.playing().getString("kind"));
        Phone.waitFor("the receiver reading the phone's file", () -> Library.playing().getIntValue("reads") >= 2, 10000);
        assertEquals(0, Library.playing().getIntValue("bad"));
        // Something must answer on the phone's media port while the song is shared.
        assertTrue(Library.serving());
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
