/*
 * Exercises the picture picker. Files are placed in storage, the screen is opened from the main
 * screen, and selections made in the grid and in the full-size preview are checked against the
 * upload counter, the cells' marks and the pictures the receiver reports. At most nine pictures
 * can be selected: a tenth is refused, with a mask in the grid and a toast in the preview. The
 * preview hands its selection back as an activity result, which the test delivers to the grid
 * screen itself. The second test closes the grid right after starting an upload and expects the
 * share to finish anyway.
 */
package org.wx.share.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.signal.sdk.WxSDK;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.ui.filepick.image.ImageActivity;
import org.wx.share.ui.filepick.image.ImagePreviewActivity;
import org.wx.share.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    @After
    public void leave() {
        WxSDK.logout(null);
        Phone.pass(300);
    }

    @Test
    public void picturesByFolderNineSelectedPreviewedThenSharedWithTheirMd5() throws Exception {
        List<File> camera = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Ten camera pictures on 2 May at minutes 600 down to 591, so IMG_0 is the newest,
            // each with its own size and bytes.
            camera.add(Storage.put("DCIM/Camera/IMG_" + i + ".jpg", Storage.random(3000 + i, i), 2, 600 - i));
        }
        Storage.put("Pictures/Screenshots/shot.png", Storage.random(2000, 99), 1, 600);
        // A text file, which must not count as a picture: ten camera shots plus one screenshot
        // make 11.
        Storage.put("Documents/notes.txt", Storage.random(100, 7), 2, 700);
        // Storage is not granted here, so the screen must ask for it.
        Storage.mediaStore(false);
        MainActivity main = Phone.connect();
        // The main screen turns its toasts back on 3 s after it shows (an earlier run's screens muted them).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.findViewById(R.id.rl_photo).performClick();
        ImageActivity photos = Phone.next(ImageActivity.class, 5000);

        ShadowActivity.PermissionsRequest asked = shadowOf(photos).getLastRequestedPermission();
        // The screen's request must cover both storage permissions.
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(Storage.PERMISSIONS)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Grants them and answers the request by hand, one GRANTED per permission in PERMISSIONS.
        photos.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        RecyclerView grid = photos.findViewById(R.id.rv_grid);
        TextView folder = photos.findViewById(R.id.btn_image);
        TextView upload = photos.findViewById(R.id.btn_upload);
        Phone.waitFor("the pictures", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 11, 10000);
        assertEquals("全部照片  (11)", folder.getText().toString());

        // Popup row 2 is Screenshots and row 1 Camera, with row 0 being all pictures.
        pickFolder(folder, 2);
        Phone.waitFor("the screenshots", () -> grid.getAdapter().getItemCount() == 1, 3000);
        assertEquals("Screenshots  (1)", folder.getText().toString());
        pickFolder(folder, 1);
        Phone.waitFor("the camera", () -> grid.getAdapter().getItemCount() == 10, 3000);
        assertEquals("Camera  (10)", folder.getText().toString());

        // Ticks all ten camera cells in order; only IMG_0 to IMG_8 are taken, so the counter reads
        // nine and cell 9 stays unticked under a mask.
        for (int i = 0; i < 10; i++) {
            cell(grid, i).findViewById(R.id.checkView).performClick();
            Phone.pass(0);
        }
        assertEquals("上传  (9)", upload.getText().toString());
        assertFalse("a 10th is refused", ((CheckBox) cell(grid, 9).findViewById(R.id.checkbox)).isChecked());
        assertEquals(View.VISIBLE, cell(grid, 9).findViewById(R.id.mask).getVisibility());

        // Tapping a picture opens the preview on it, already ticked.
        cell(grid, 0).findViewById(R.id.image).performClick();
        ImagePreviewActivity preview = Phone.next(ImagePreviewActivity.class, 5000);
        ViewPager pager = preview.findViewById(R.id.viewpager);
        CheckBox box = preview.findViewById(R.id.cb_preview);
        View tick = preview.findViewById(R.id.fl_checkView);
        assertTrue(box.isChecked());
        // At the tenth picture the tick is refused with the nine-picture toast; unticking picture
        // 0 frees a place, so the retry on picture 9 holds and leaves IMG_1 to IMG_9.
        pager.setCurrentItem(9);
        tick.performClick();
        assertFalse(box.isChecked());
        assertEquals(preview.getString(R.string.cansendmax9picture), ShadowToast.getTextOfLatestToast());
        pager.setCurrentItem(0);
        tick.performClick();
        pager.setCurrentItem(9);
        tick.performClick();
        assertTrue(box.isChecked());
        assertEquals("上传  (9)", ((TextView) preview.findViewById(R.id.btn_upload)).getText().toString());
        preview.findViewById(R.id.iv_bar_back).performClick();
        // The preview's result is not delivered by itself here, so it is handed to the grid
        // screen, which must then show the swap.
        shadowOf(photos).receiveResult(preview.getIntent(), 5560, Phone.marshalled(shadowOf(preview).getResultIntent()));
        Phone.pass(200);
        assertFalse(((CheckBox) cell(grid, 0).findViewById(R.id.checkbox)).isChecked());
        assertTrue(((CheckBox) cell(grid, 9).findViewById(R.id.checkbox)).isChecked());
        // Nothing has been uploaded yet, so no cell carries the uploaded mark.
        for (int i = 0; i < 10; i++) {
            assertEquals("no uploaded mark yet on " + i, View.GONE, cell(grid, i).findViewById(R.id.iv_upload).getVisibility());
        }

        Phone.pass(1100);
        upload.performClick();
        // Cell 9 is in the selection, so its mark signals the upload is done; then every cell but
        // 0 must be marked and the counter back to zero.
        Phone.waitFor("the uploaded marks", () -> cell(grid, 9).findViewById(R.id.iv_upload).getVisibility() == View.VISIBLE, 15000);
        for (int i = 0; i < 10; i++) {
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, cell(grid, i).findViewById(R.id.iv_upload).getVisibility());
        }
        assertEquals("上传  (0)", upload.getText().toString());
        // The receiver holds the nine in grid order, so picture i is camera file i + 1, checked by
        // name, length and MD5.
        JSONArray pictures = Phone.receiverStatus().getJSONArray("pictures");
        assertEquals(9, pictures.size());
        for (int i = 0; i < 9; i++) {
            JSONObject p = pictures.getJSONObject(i);
            File f = camera.get(i + 1);
            assertEquals(f.getName(), p.getString("name"));
            assertEquals(f.length(), p.getLongValue("size"));
            assertEquals(Storage.md5(f), p.getString("md5"));
        }
    }

    @Test
    public void aShareAnsweredAfterTheScreenClosedEndsQuietly() {
        // A single picture with storage granted, so the grid loads without a prompt.
        Storage.put("DCIM/Camera/left.jpg", Storage.random(3000, 5), 2, 600);
        Storage.mediaStore(true);
        MainActivity main = Phone.connect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.findViewById(R.id.rl_photo).performClick();
        ImageActivity photos = Phone.next(ImageActivity.class, 5000);
        RecyclerView grid = photos.findViewById(R.id.rv_grid);
        Phone.waitFor("the picture", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1, 10000);
        cell(grid, 0).findViewById(R.id.checkView).performClick();
        photos.findViewById(R.id.btn_upload).performClick();
        // The screen is torn down right after the upload starts, before any answer.
        Phone.lastScreen.pause().stop().destroy();
        Phone.waitFor("the picture shared", () -> {
            JSONArray shared = Phone.receiverStatus().getJSONArray("pictures");
            return shared.size() == 1 && "left.jpg".equals(shared.getJSONObject(0).getString("name"));
        }, 15000);
        // The success toast must still appear after the screen is gone.
        Phone.pass(1000);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the folder popup and taps its row (0 all pictures, then the folders). */
    private static void pickFolder(TextView folder, int row) {
        folder.performClick();
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        ListView rows = popup.getListView();
        // Builds the row's view from the adapter and clicks it as the list would, passing the row
        // as both position and id.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        Phone.pass(300);
    }

    private static View cell(RecyclerView grid, int i) {
        // Waits up to 3 s for the cell to be bound before returning its view.
        Phone.waitFor("cell " + i, () -> grid.findViewHolderForAdapterPosition(i) != null, 3000);
        return grid.findViewHolderForAdapterPosition(i).itemView;
    }
}
