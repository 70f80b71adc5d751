/*
 * Drives the person centre through a photo change and a nickname change against the backend, then
 * starts the app again to check that both are kept. A blue 640 by 480 PNG is written to external
 * storage, and the media provider and storage permissions are set up so the photo picker can list
 * it. The picker's second grid cell is tapped, and the clip screen must receive that file's path.
 * The test then walks back through the screens, waits for the progress dialog to close, and only
 * then edits the nickname.
 */
package org.wx.share.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.wx.share.Phone;
import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.ui.me.ChangePhotoActivity;
import org.wx.share.ui.me.ClipPhotoActivity;
import org.wx.share.ui.me.PersonCenterActivity;
import org.wx.share.ui.me.UserInfoActivity;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Test
    public void newNicknameAndClippedPhotoAreSavedAndShownAlsoAfterARestart() throws IOException {
        String phone = "13800000031";
        // Uses the same phone and password that personCentre is given below.
        Account.user(phone, "secret1");
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers MediaProvider under the MediaStore authority, so the picker's media queries
        // resolve to it. This happens after the PNG is on disk.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        PersonCenterActivity centre = Account.personCentre(phone, "secret1");
        Account.tap(centre, R.id.iv_head);
        UserInfoActivity info = Phone.next(UserInfoActivity.class, 5000);
        Account.tap(info, R.id.tv_photo);
        ChangePhotoActivity pick = Phone.next(ChangePhotoActivity.class, 5000);
        RecyclerView grid = pick.findViewById(R.id.rv_grid);
        // Waits for both the adapter and a laid-out holder at position 1, because
        // findViewHolderForAdapterPosition returns null until the row exists.
        Phone.waitFor("the phone's photos", () -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(1) != null, 10000);
        Account.tap(grid.findViewHolderForAdapterPosition(1).itemView);
        ClipPhotoActivity clip = Phone.next(ClipPhotoActivity.class, 5000);
        // The clip screen gets the picked file through the "inpath" extra, so the tapped cell must
        // be the PNG written above.
        assertEquals(photo.getPath(), clip.getIntent().getStringExtra("inpath"));
        Account.tap(clip, R.id.btn_ok);
        Account.back(pick, clip);
        Account.back(info, pick);
        // The progress dialog closing is taken as the upload being done. The nickname is edited
        // only after this.
        Phone.waitFor("the upload", () -> Phone.dialog() == null, 10000);

        Account.type(info, R.id.et_user, "Bob");
        Account.tap(info, R.id.btn_modify);
        Account.back(centre, info);
        assertEquals("Bob", Account.text(centre, R.id.tv_nickname));
        String head = WXApp.getInstance.headPath;
        // The head path must be a PNG under the backend's /files/ directory. The path itself is
        // the failure message.
        assertTrue(head, head.startsWith(Phone.backend() + "/files/") && head.endsWith(".png"));

        // Finishing the centre and opening a new one from Account.start means the checks below
        // read what was kept, not what the old screen held.
        centre.finish();
        centre = Account.personCentre(Account.start());
        assertEquals("Bob", Account.text(centre, R.id.tv_nickname));
        assertEquals(head, WXApp.getInstance.headPath);
    }
}
