/*
 * Shows the device's photos in a three-column grid so the user can pick one or take a new one with
 * the camera, and sends the chosen file to ClipPhotoActivity for cropping. Storage permission
 * gates the scan: once it is held, WxImageLoader scans and calls back, and that callback builds
 * both adapters and fills the grid. A tap on the folder button opens a popup list that switches
 * the grid between all photos and a single folder. A camera shot is written to a temporary file in
 * DCIM, which is deleted on cancel or after cropping, and a crop result carrying "cutpath" is
 * passed back to the caller with result code 3335.
 */
package org.wx.share.ui.me;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.wx.share.R;
import org.wx.share.ui.BaseActivity;
import org.wx.share.ui.filepick.FileItem;
import org.wx.share.ui.filepick.image.FolderAdapter;
import org.wx.share.ui.filepick.image.FolderItem;
import org.wx.share.ui.filepick.image.WxImageLoader;
import org.wx.share.utils.EmptyUtil;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.UIUtil;
import org.wx.share.view.CustomToast;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements PhotoGridAdapter.ItemCallback for the grid's camera and photo taps, and
 * EasyPermissions.PermissionCallbacks so that permission results routed through
 * onRequestPermissionsResult come back to onPermissionsGranted and onPermissionsDenied.
 */
public class ChangePhotoActivity extends BaseActivity implements PhotoGridAdapter.ItemCallback, EasyPermissions.PermissionCallbacks{

    private Context mContext;

    /**
     * 请求加载系统照相机
     */
    public static final int REQUEST_CAMERA = 0x20;

    /**
     * Request codes for the two EasyPermissions requests: 2 for storage and 3 for camera. The
     * callbacks use them to choose between loading the grid and opening the camera.
     */
    private static final int REQUEST_PERMISSIONS = 2;
    private static final int REQUEST_CPERMISSIONS = 3;

    /**
     * Holds the last permission outcome: true when the storage or camera set is held or granted,
     * false after any denial.
     */
    private boolean isPermission = false;

    // Storage Permissions
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The camera request also needs write access because the shot is saved into a file under
     * external storage DCIM.
     */
    private static String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;

    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;

    @BindView(R.id.rv_grid)
    RecyclerView recyclerView;

    @BindView(R.id.tv_empty)
    FrameLayout tvEmpty;

    @BindView(R.id.btn_image)
    TextView btnImage;

    // 图片分类列表
    private ArrayList<FolderItem> mResultFolder = new ArrayList<>();
    /**
     * Created in initView, which runs only after the scan finds at least one folder; the popup and
     * the folder button depend on it.
     */
    private FolderAdapter mFolderAdapter;
    /**
     * Built lazily on the first tap of btnImage and reused afterwards.
     */
    private ListPopupWindow mFolderPopupWindow;
    // RecyclerView
    private GridLayoutManager gridLayoutManager;
    private PhotoGridAdapter mPhotoAdapter;
    /**
     * Every image of every folder, joined in folder order; mCurrentLists holds a copy of whichever
     * set the grid currently shows.
     */
    private ArrayList<FileItem> mAllLists = new ArrayList<>();
    private ArrayList<FileItem> mCurrentLists = new ArrayList<>();
    private ArrayList<FileItem> resultList = new ArrayList<>();
    /**
     * Kept as a field so the scan callback can read getFolderList from it.
     */
    private WxImageLoader wxImageLoader;
    @BindView(R.id.vline)
    View mPopupAnchorView;
    /**
     * Overlay that is shown while the folder popup is open and hidden whenever it closes.
     */
    @BindView(R.id.masking)
    View masking;
    /**
     * Passed unchanged to both PhotoGridAdapter and FolderAdapter.
     */
    private int mediaType = 1;

    /**
     * Target file of the last camera launch. It is read when the camera returns and deleted on
     * cancel or once a crop result arrives.
     */
    private File mTmpFile ;
    private static final int DB_CLICK_TIME = 1000;// 1000ms连续点击，过滤掉

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_photo);
        ButterKnife.bind(this);
        // init must come after ButterKnife.bind because it touches tvBarTitle and btnImage.
        init();
    }

    private void init() {
        ImmersionBar.with(this).statusBarColor(R.color.theme).statusBarDarkFont(false).fitsSystemWindows(true).init();
        mContext = this;
        tvBarTitle.setVisibility(View.GONE);
        btnImage.setVisibility(View.VISIBLE);
        requestPermission();
    }

    /**
     * Loads at once if both storage permissions are held. Otherwise it asks for them under
     * REQUEST_PERMISSIONS and continues in onPermissionsGranted or onPermissionsDenied.
     */
    private void requestPermission(){
        if (EasyPermissions.hasPermissions(this, PERMISSIONS_STORAGE)) {
            // Have permission, do the thing!
            isPermission = true;
            loadingData();
        } else {
            // Ask for the permissions
            EasyPermissions.requestPermissions(this, getString(R.string.no_storage_premission),
                    REQUEST_PERMISSIONS, PERMISSIONS_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which splits it into granted and denied lists
        // and calls the two callbacks below on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        LogUtils.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        isPermission = true;
        // Each request goes on only once all of its permissions are held; a partial grant also
        // calls onPermissionsDenied.
        if (requestCode == REQUEST_PERMISSIONS && EasyPermissions.hasPermissions(this, PERMISSIONS_STORAGE)){
            loadingData();
        }else if (requestCode == REQUEST_CPERMISSIONS && EasyPermissions.hasPermissions(this, PERMISSIONS_CAMERA)){
            openCamara();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtils.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        isPermission = false;
        // Handle permission denials
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // EasyPermissions reports a permanent denial when the user chose not to be asked
            // again. This dialog leads to the app's settings screen. For other denials nothing
            // further happens.
            new AppSettingsDialog.Builder(this).build().show();
        }
    }


    /**
     * Shows a loading dialog, then builds WxImageLoader with a callback. The callback either fills
     * the grid or shows the empty view, and in both cases it closes the dialog.
     */
    private void loadingData(){
        showLoadingDialog(this,getString(R.string.jiansuozhong));
        WxImageLoader.ImageFinishCallback imageFinishCallback = new WxImageLoader.ImageFinishCallback() {
            @Override
            public void imageOnLoadFinished() {
                mResultFolder = wxImageLoader.getFolderList();
                if(mResultFolder!=null && mResultFolder.size()>0){
                    // Must run before mFolderAdapter.setData, because the adapter is created in
                    // initView.
                    initView();
                    mFolderAdapter.setData(mResultFolder);
                    for (FolderItem folderItem : mResultFolder) {
                        // Appends rather than replaces: folders with 3 and 5 images add 8 entries,
                        // in folder order.
                        mAllLists.addAll(folderItem.images);
                    }
                    // 更新显示数据
                    mCurrentLists.clear();
                    mCurrentLists.addAll(mAllLists);
                    // The adapter receives mAllLists itself, while mCurrentLists gets its own copy
                    // of the same items.
                    mPhotoAdapter.setData(mAllLists);
                }else{
                    // No folders were found, so the grid is hidden and the empty placeholder is
                    // shown.
                    recyclerView.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                }
                closeLoadingDialog(ChangePhotoActivity.this);
            }
        };
        //扫描图片
        wxImageLoader = new WxImageLoader(this, this,imageFinishCallback);

    }

    /**
     * Builds the grid adapter, the folder button handler and FolderAdapter. It is called from the
     * scan callback only when folders exist.
     */
    private void initView(){
        mPhotoAdapter = new PhotoGridAdapter(this, true, this);
        mPhotoAdapter.setMediaType(mediaType);
        // The label is the all-photos string followed by the total count; for 120 images it ends
        // in (120).
        btnImage.setText(getName(getString(R.string.quanbuzhaopian),getTotalImageSize()));
        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap creates the popup after layout, so recyclerView.getWidth() returns
                // the measured width rather than 0.
                if (mFolderPopupWindow == null) {
                    createPopupFolderList();
                }
                // The same button toggles: a second tap closes the popup and hides the overlay.
                if (mFolderPopupWindow.isShowing()) {
                    mFolderPopupWindow.dismiss();
                    masking.setVisibility(View.GONE);
                } else {
                    // The arrow switches to folder_up while the popup is open; the dismiss
                    // listener switches it back.
                    setDrawable(true);
                    mFolderPopupWindow.show();
                    masking.setVisibility(View.VISIBLE);
                    int index = mFolderAdapter.getSelectIndex();
                    // Scrolls the list so the row above the selected folder comes first: with row
                    // 3 selected the list starts at row 2. Row 0 stays 0 because there is no row
                    // above it.
                    index = index == 0 ? index : index - 1;
                    mFolderPopupWindow.getListView().setSelection(index);
                }
            }
        });

        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mPhotoAdapter);

        // 文件夹数据初始化
        mFolderAdapter = new FolderAdapter(this);
        mFolderAdapter.setMediaType(mediaType);
        mFolderAdapter.setOnFolderChangeListener(new FolderAdapter.OnFolderChangeListener() {
            @Override
            public void onFolderChange(View view, int position) {

            }
        });
    }



    private void setDrawable(boolean res){
        Drawable drawable = null;
        // setCompoundDrawables draws nothing unless bounds are set, hence the setBounds call
        // below. true gives folder_up and false gives folder_down, shown to the right of the
        // button text.
        if(res){
            drawable = getResources().getDrawable(R.drawable.folder_up);
        }else{
            drawable = getResources().getDrawable(R.drawable.folder_down);
        }
        // 按图片最小尺寸设置边界
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // 设置图片到TextView
        btnImage.setCompoundDrawables(null, null, drawable, null);
    }




    /**
     * Formats a label as name(size): getName("DCIM", 4) returns "DCIM(4)".
     */
    private String getName(String name,int size){
        return name+"("+size+")";
    }

    /**
     * Sums the image counts of every folder, so folders of 3 and 5 give 8. It returns 0 when no
     * folders are loaded.
     */
    private int getTotalImageSize() {
        int result = 0;
        if (mResultFolder != null && mResultFolder.size() > 0) {
            for (FolderItem folder : mResultFolder) {
                result += folder.images.size();
            }
        }
        return result;
    }

    /**
     * 创建弹出的ListView
     */
    private void createPopupFolderList() {
        // The popup takes the grid's current width and lists folders from FolderAdapter.
        mFolderPopupWindow = new ListPopupWindow(this);
        mFolderPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mFolderPopupWindow.setAdapter(mFolderAdapter);
        mFolderPopupWindow.setContentWidth(recyclerView.getWidth());
        mFolderPopupWindow.setWidth(recyclerView.getWidth());
        mFolderPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        // Height is capped at four rows of 91dp each: 2 folders give 182dp and 6 folders give
        // 364dp, converted to pixels by UIUtil.dp2px. With no folders the height stays
        // WRAP_CONTENT.
        if(mResultFolder!=null && mResultFolder.size()>0){
            int size = mResultFolder.size();
            size = size > 4 ? 4 : size;
            int height = UIUtil.dp2px(mContext,size*91);
            mFolderPopupWindow.setHeight(height);
        }
        mFolderPopupWindow.setAnchorView(mPopupAnchorView);
        // Modal, so the popup takes focus and a touch outside it closes the popup.
        mFolderPopupWindow.setModal(true);
        mFolderPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every close, including the toggle and the delayed close after a pick,
                // and resets both the arrow and the overlay.
                setDrawable(false);
                masking.setVisibility(View.GONE);
            }
        });
        mFolderPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int index, long id) {
                // Marks the picked row at once. The grid swap waits 100 ms on a new Handler bound
                // to the main thread.
                mFolderAdapter.setSelectIndex(index);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFolderPopupWindow.dismiss();
                        masking.setVisibility(View.GONE);
                        // Row 0 is the all-photos entry, which restores mAllLists and the total
                        // label. Any other row is fetched from the list's adapter as a FolderItem.
                        if (index == 0) {
                            btnImage.setText(getName(getString(R.string.quanbuzhaopian),getTotalImageSize()));
                            mCurrentLists.clear();
                            mCurrentLists.addAll(mAllLists);
                            mPhotoAdapter.setData(mAllLists);
                        } else {
                            FolderItem folder = (FolderItem) parent.getAdapter().getItem(index);
                            // A null item leaves the grid and the label unchanged.
                            if (null != folder) {
                                mCurrentLists.clear();
                                mCurrentLists.addAll(folder.images);
                                mPhotoAdapter.setData(folder.images);
                                btnImage.setText(getName(folder.name,folder.images.size()));
                            }
                        }
                        // After every switch the grid scrolls back to the top.
                        recyclerView.smoothScrollToPosition(0);
                    }
                }, 100);
            }
        });
    }



    /**
     * 打开照相机
     */
    private void openCamara(){
        // From Android N onward, this installs a VmPolicy built with no options, replacing
        // whatever VM policy the process had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // When external storage is not mounted, nothing happens and no message is shown.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            try {
                // The name is the current epoch milliseconds plus .png, so two shots clash only if
                // taken in the same millisecond.
                String fileName = String.valueOf(new Date().getTime()) + ".png";
                // The DCIM directory at the root of external storage is created if it is missing.
                File tempFile = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/DCIM", "");
                if (!tempFile.exists()) {
                    tempFile.mkdirs();
                }
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);

                mTmpFile = new File(tempFile, fileName);
                // If the file cannot be created, a toast is shown and the activity closes.
                boolean flag = UIUtil.createOrExistsFile(mTmpFile);
                if (flag) {

                    Uri uri = null;

                    //判断是否是AndroidN以及更高的版本
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The authority must match the one declared for the FileProvider in the
                        // manifest; otherwise getUriForFile throws IllegalArgumentException, which
                        // the catch below prints.
                        uri = FileProvider.getUriForFile(getApplicationContext(), mContext.getPackageName() + ".fileProvider", mTmpFile);
                    } else {
                        // Before Android N, a plain file URI is passed.
                        uri = Uri.fromFile(mTmpFile);
                    }

                    intent.putExtra("orientation", 0);
                    // EXTRA_OUTPUT makes the camera app write the full image into mTmpFile instead
                    // of returning a thumbnail in the result.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else {
                    Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (Exception e) {
                // A failure is only printed. The camera does not open, and mTmpFile may already
                // point at the created file.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cameraClick() {
        if (EasyPermissions.hasPermissions(this, PERMISSIONS_CAMERA)) {
            // Have permission, do the thing!
            isPermission = true;
            openCamara();
        } else {
            // Ask for the permissions
            EasyPermissions.requestPermissions(this, getString(R.string.no_camera_premission),
                    REQUEST_CPERMISSIONS, PERMISSIONS_CAMERA);
        }
    }

    /**
     * Time of the last accepted grid tap. Starting at 0 lets the first tap through.
     */
    private long dbclickTime = 0;
    @Override
    public void itemClick(int pos) {
        // 过滤点击延迟
        if ((System.currentTimeMillis() - dbclickTime) > DB_CLICK_TIME) {
            dbclickTime = System.currentTimeMillis();
            FileItem fileItem = mPhotoAdapter.getItem(pos);
            Intent intent = new Intent(this, ClipPhotoActivity.class);
            intent.putExtra("inpath", fileItem.getPath());
            // 3333 is the request code for cropping; the crop screen's answer comes back through
            // onActivityResult.
            startActivityForResult(intent,3333);
        }

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CAMERA){
            if(resultCode == RESULT_OK){
                // On success the captured file goes to the crop screen, the same way a grid pick
                // does.
                if(mTmpFile != null){
                    Intent intent = new Intent(this, ClipPhotoActivity.class);
                    intent.putExtra("inpath", mTmpFile.getAbsolutePath());
                    startActivityForResult(intent,3333);
                }
            }else{
                //如果用户取消拍照，则删除之前生成的空文件
                if (mTmpFile != null && mTmpFile.exists()) {
                    mTmpFile.delete();
                    mTmpFile = null;
                }
            }
        }else if(resultCode == 3333){
            if(data!=null){
                // cutpath carries the path of the cropped image.
                String outPath = data.getStringExtra("cutpath");
                // The delete sits in a try/catch so that a failure there doesn't stop the cropped
                // path from being returned.
                try{
                    //删除拍照生成的临时文件
                    if (mTmpFile != null && mTmpFile.exists()) {
                        mTmpFile.delete();
                        mTmpFile = null;
                    }
                }catch (Exception ignore){ }
                //返回到修改头像界面
                if(EmptyUtil.isNotEmpty(outPath)){
                    // Result 3335 carries cutpath back to the screen that started this one, and
                    // then this screen closes. An empty or missing path leaves the screen open.
                    Intent backIntent = new Intent();
                    backIntent.putExtra("cutpath", outPath);
                    setResult(3335, backIntent);
                    finish();
                }
            }else{
                // Without data, only a CustomToast with R.string.shangchuanchenggong is shown.
                CustomToast.showToast(mContext,getString(R.string.shangchuanchenggong));
            }
        }
    }

    @OnClick({R.id.iv_bar_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_bar_back: //返回
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Empties and drops all four lists once the activity is being destroyed.
        super.onDestroy();
        if(mAllLists!=null){
            mAllLists.clear();
            mAllLists = null;
        }
        if(mResultFolder!=null){
            mResultFolder.clear();
            mResultFolder = null;
        }
        if(resultList!=null){
            resultList.clear();
            resultList = null;
        }
        if(mCurrentLists!=null){
            mCurrentLists.clear();
            mCurrentLists = null;
        }
    }
}
