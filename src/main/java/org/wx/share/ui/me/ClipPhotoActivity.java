/*
 * Shows the image whose path arrives in the "inpath" extra, lets the user confirm or cancel, and
 * returns the outcome to the caller with result code 3333 and a "cutpath" extra. onCreate binds
 * views and runs init, which reads the path and asks for storage permission. Only once permission
 * is held, either already or later via onPermissionsGranted, does initData decode the file into
 * ivCut and attach the button press colors. Confirming takes a bitmap from ivCut, writes it as PNG
 * through saveBitmap and sends its path back; back and cancel send an empty path.
 */
package org.wx.share.ui.me;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.wx.share.R;
import org.wx.share.ui.BaseActivity;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ClipPhotoActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;
    @BindView(R.id.iv_cut)
    RoundEditImageView ivCut;
    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.btn_cancel)
    Button btnCancel;

    private final static int DB_CLICK_TIME = 1000;        // 防快速双击的间隔
    private static final int REQUEST_PERMISSIONS = 2;// 请求权限的标志
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Context mContext;
    private String strPath;
    private boolean isPermission = false;

    /**
     * Time of the last accepted click; starting at 0 lets the first click always pass, since the
     * current time is far above 1000 ms.
     */
    private long dbclickTime = 0;        // 记录点击的时间，防止快速点击

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_photo);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        ImmersionBar.with(this).statusBarColor(R.color.theme).statusBarDarkFont(false).fitsSystemWindows(true).init();
        mContext = this;
        // The path is read before requesting permission because requestPermission may call
        // initData at once, and initData decodes strPath.
        strPath = getIntent().getStringExtra("inpath");
        requestPermission();
    }

    @OnClick({R.id.iv_bar_back, R.id.btn_cancel, R.id.btn_ok})
    public void onClick(View view) {
        // A click counts only if more than 1000 ms passed since the last accepted one: after one
        // accepted at t=5000, a click at t=5600 is dropped and one at t=6100 goes through.
        if (System.currentTimeMillis() - dbclickTime > DB_CLICK_TIME) {
            dbclickTime = System.currentTimeMillis();
            switch (view.getId()) {
                case R.id.iv_bar_back:
                case R.id.btn_cancel:
                    // An empty path tells the caller nothing was cropped; an empty path is also
                    // what saveBitmap returns when writing fails.
                    backLastLevel("");
                    break;
                case R.id.btn_ok:
                    doSaveCutPhoto();
                    break;
            }
        }
    }

    private void requestPermission() {
        // When read and write permissions are both already held the image loads right away;
        // otherwise EasyPermissions shows the rationale and the answer arrives later in
        // onPermissionsGranted or onPermissionsDenied.
        if (EasyPermissions.hasPermissions(this, PERMISSIONS_STORAGE)) {
            isPermission = true;
            initData();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.no_storage_premission),
                    REQUEST_PERMISSIONS,
                    PERMISSIONS_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        isPermission = true;
        initData();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        isPermission = false;
        // If the user chose never to be asked again, a dialog leads to the app settings; otherwise
        // nothing more happens and the image stays unloaded.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    private void initData() {
        Bitmap bitmap = BitmapFactory.decodeFile(strPath);// 返回原图
        ivCut.setImageBitmap(bitmap);
        // Press colors: white while held, back to the theme red on release. The listener returns
        // false so the touch still reaches the button and the click handler still fires.
        btnOk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        btnOk.setTextColor(mContext.getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_UP:
                        btnOk.setTextColor(mContext.getResources().getColor(R.color.color_DE6F6F));
                        break;
                }
                return false;
            }
        });
        btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        btnCancel.setTextColor(mContext.getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_UP:
                        btnCancel.setTextColor(mContext.getResources().getColor(R.color.color_DE6F6F));
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Writes the bitmap as lossless PNG to image.png in the app's external files directory,
     * replacing the file from any earlier save, and returns its absolute path; if writing throws,
     * the error is printed and an empty string is returned.
     */
    public String saveBitmap(Bitmap bitmap) {
        String savedPath = "";
        File filesDir = new File(mContext.getExternalFilesDir(null).getPath(), "");
        if (!filesDir.exists()) {
            filesDir.mkdir();
        }
        File file = new File(filesDir, "image.png");
        // 将要保存图片的路径
        try (FileOutputStream bos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            savedPath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return savedPath;
    }

    // 返回结果
    private void backLastLevel(String cutpath) {
        Intent intent = new Intent();
        intent.putExtra("cutpath", cutpath);
        setResult(3333, intent); //正确标识是3333
        // finish runs after setResult so the intent is delivered to the caller when this screen
        // closes.
        finish();
    }

    private void doSaveCutPhoto() {
        // Takes the edited image from ivCut with argument 400, saves it and returns the resulting
        // path, which is empty if the save failed.
        Bitmap cutBitmap = ivCut.extractBitmap(400);
        String cutPath = saveBitmap(cutBitmap);
        backLastLevel(cutPath);
    }
}
