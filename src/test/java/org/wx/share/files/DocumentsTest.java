/*
 * Checks the documents picker against files placed in storage. Each test builds the list from one
 * fixed set of files, taps row buttons, and reads both the row views and the receiver's reported
 * status. The list groups files under day headers, newest day first, and leaves out the picture; a
 * row's button goes from upload through progress to open. The receiver can be told through its
 * control endpoint to refuse uploads, and the teardown turns that off again.
 */
package org.wx.share.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.Formatter;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.signal.sdk.WxSDK;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.ui.filepick.file.FileActivity;
import org.wx.share.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    private File report;

    @After
    public void leave() {
        // Undoes the refusal set by the failure test, even when that test stops midway.
        Phone.http("POST", Phone.receiver() + "/control/set?refuse=false", "");
        WxSDK.logout(null);
        Phone.pass(300);
    }

    /** The documents screen over: a pdf of 2 May, a txt and a doc of 1 May, and a picture that is no document. */
    private RecyclerView documents() {
        // 96 KiB of seeded bytes, so the size and MD5 checks below stay fixed.
        report = Storage.put("Documents/report.pdf", Storage.random(96 * 1024, 1), 2, 600);
        Storage.put("Documents/notes.txt", "minutes".getBytes(), 1, 700);
        Storage.put("Download/memo.doc", Storage.random(500, 2), 1, 600);
        // A JPEG, which must stay out of the documents list.
        Storage.put("DCIM/photo.jpg", Storage.random(500, 3), 2, 700);
        // true grants storage up front, so no permission prompt stands between the tap and the
        // list.
        Storage.mediaStore(true);
        MainActivity main = Phone.connect();
        // The main screen turns its toasts back on 3 s after it shows (an earlier run's screens muted them).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.findViewById(R.id.rl_doc).performClick();
        FileActivity screen = Phone.next(FileActivity.class, 5000);
        RecyclerView list = screen.findViewById(R.id.file_recyclerView);
        // Five items: two day headers and three documents.
        Phone.waitFor("the documents", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5, 10000);
        return list;
    }

    @Test
    public void documentsByDayUploadWithProgressThenOpenOnTheReceiver() throws Exception {
        RecyclerView list = documents();
        // Rows 0 and 2 are day headers and the rest file rows; within 1 May, notes.txt at minute
        // 700 comes before memo.doc at minute 600.
        String[] rows = {"2024年05月02日", "report.pdf", "2024年05月01日", "notes.txt", "memo.doc"};
        for (int i = 0; i < rows.length; i++) {
            View row = row(list, i);
            assertEquals(rows[i], text(row, i == 0 || i == 2 ? R.id.tv_title : R.id.tv_file_name));
        }
        assertEquals(Formatter.formatFileSize(list.getContext(), report.length()), text(row(list, 1), R.id.tv_file_size));

        // One-element array so the layout listener can raise it; it keeps the highest progress
        // seen on row 1's bar while that bar is visible.
        int[] shown = {0};
        list.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            RecyclerView.ViewHolder held = list.findViewHolderForAdapterPosition(1);
            ProgressBar bar = held == null ? null : held.itemView.findViewById(R.id.pb_upload);
            if (bar != null && bar.getVisibility() == View.VISIBLE) {
                shown[0] = Math.max(shown[0], bar.getProgress());
            }
        });
        View send = row(list, 1).findViewById(R.id.tv_video_send);
        send.performClick();
        assertEquals("the row shows the upload at once", View.GONE, send.getVisibility());
        Phone.waitFor("the open button", () -> "打开".equals(text(row(list, 1), R.id.tv_video_send)), 15000);
        // At least 10 must have been seen, so the row showed progress along the way and not only
        // the end.
        assertTrue("progress shown: " + shown[0], shown[0] >= 10);
        JSONArray docs = Phone.receiverStatus().getJSONArray("documents");
        // Exactly one upload reached the receiver, matching the file's name, length and MD5.
        assertEquals(1, docs.size());
        JSONObject doc = docs.getJSONObject(0);
        assertEquals("report.pdf", doc.getString("name"));
        assertEquals(report.length(), doc.getLongValue("size"));
        assertEquals(Storage.md5(report), doc.getString("md5"));

        // The same button, now reading open, asks the receiver to open the document at the URL it
        // reported.
        row(list, 1).findViewById(R.id.tv_video_send).performClick();
        Phone.waitFor("the document opened", () -> doc.getString("url").equals(Phone.receiverStatus().getString("openedDocument")), 10000);
    }

    @Test
    public void failedUploadResetsTheRowAndALaterTapUploads() {
        RecyclerView list = documents();
        // From here the receiver refuses uploads; row 3 is notes.txt.
        Phone.http("POST", Phone.receiver() + "/control/set?refuse=true", "");
        row(list, 3).findViewById(R.id.tv_video_send).performClick();
        Phone.waitFor("the row reset", () -> row(list, 3).findViewById(R.id.tv_loading).getVisibility() == View.GONE
                && row(list, 3).findViewById(R.id.tv_video_send).getVisibility() == View.VISIBLE, 10000);
        // The refusal shows as this toast, and the button is back to its upload label.
        assertEquals("异常：-1001", ShadowToast.getTextOfLatestToast());
        assertEquals("上传", text(row(list, 3), R.id.tv_video_send));

        Phone.http("POST", Phone.receiver() + "/control/set?refuse=false", "");
        // With refusals off, the same row uploads on a second tap, and notes.txt is then the
        // receiver's first document.
        row(list, 3).findViewById(R.id.tv_video_send).performClick();
        Phone.waitFor("the open button", () -> "打开".equals(text(row(list, 3), R.id.tv_video_send)), 15000);
        assertEquals("notes.txt", Phone.receiverStatus().getJSONArray("documents").getJSONObject(0).getString("name"));
    }

    @Test
    public void aRecreatedScreenListsTheDocumentsAgain() {
        documents();
        // Reads the list from the recreated activity, which must load the same five items again.
        Phone.lastScreen.recreate();
        RecyclerView list = Phone.lastScreen.get().findViewById(R.id.file_recyclerView);
        Phone.waitFor("the documents again", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5, 10000);
        assertEquals("report.pdf", text(row(list, 1), R.id.tv_file_name));
    }

    private static View row(RecyclerView list, int i) {
        // Waits up to 3 s for the holder, as a row may not be bound yet; the holder is then looked
        // up again to return its view.
        Phone.waitFor("row " + i, () -> list.findViewHolderForAdapterPosition(i) != null, 3000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
