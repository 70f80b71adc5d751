/*
 * Lets the user pick images from device folders and upload them, then asks the signalling service
 * to share the uploaded files. Once storage permission is held, WxImageLoader builds the folder
 * list; its finish callback creates both adapters and fills mAllLists and mCurrentLists, so
 * adapter-dependent code only works after at least one folder was found. The folder popup swaps
 * which list the grid shows, while resultList keeps the checked items across folder switches and
 * preview round trips. Upload posts the files first and, on server code 0, calls AirPixmap with
 * the returned data; success there clears the selection.
 */
package org.wx.share.ui.filepick.image;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.bean.LanResultResp;
import org.wx.share.bean.LanUploadFileResp;
import org.wx.share.net.signal.SignalNetUtils;
import org.wx.share.net.signal.callback.CallbackRequest;
import org.wx.share.net.upload.UploadFileUtil;
import org.wx.share.ui.BaseActivity;
import org.wx.share.ui.filepick.FileItem;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.ToastUtils;
import org.wx.share.utils.UIUtil;
import org.wx.share.view.CustomToast;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ImageActivity extends BaseActivity implements ImageGridAdapter.ItemCallback, ImageGridAdapter.CheckCallback, EasyPermissions.PermissionCallbacks {
    /**
     * Request code handed to EasyPermissions; the grant and deny callbacks only log it and never
     * branch on it.
     */
    private static final int REQUEST_PERMISSIONS = 0x02;
    /**
     * 防止快速点击
     */
    private static final int DB_CLICK_TIME = 1000;
    /**
     * hasPermissions needs every entry granted, so loading starts only when both read and write
     * are held.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /*上下文*/
    private Context mContext;

    /*目录弹出框*/
    private ListPopupWindow mFolderPopupWindow;
    /**
     * Created only in initView, so it stays null when the loader finds no folders.
     */
    private FolderAdapter mFolderAdapter;
    /**
     * 图片适配器
     */
    private ImageGridAdapter mImageAdapter;

    @BindView(R.id.btn_upload)
    Button btnUpload;
    @BindView(R.id.rv_grid)
    RecyclerView recyclerView;
    @BindView(R.id.vline)
    View mPopupAnchorView;// ListPopupWindow 定位 View
    @BindView(R.id.btn_image)
    TextView btnImage;
    @BindView(R.id.masking)
    View masking;
    @BindView(R.id.tv_empty)
    FrameLayout tvEmpty;//空
    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;
    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;

    /*有无读写SD卡权限标识*/
    private boolean isPermission = false;

    //用于展示多个文件夹的ArrayList
    private ArrayList<FolderItem> mResultFolder = new ArrayList<>();
    //拿到全部的文件
    private ArrayList<FileItem> mAllLists = new ArrayList<>();
    //当前显示的文件
    private ArrayList<FileItem> mCurrentLists = new ArrayList<>();
    // 勾选的图片
    private ArrayList<FileItem> resultList = new ArrayList<>();
    // gridView = 4列
    private GridLayoutManager gridLayoutManager;

    /**
     * Checked with equality in itemCheck: bMax flips on the add that makes resultList hold exactly
     * 9 items.
     */
    private int mUpMax = 9;
    /**
     * Passed unchanged to both the grid and folder adapters.
     */
    private int mediaType = 1;
    /**
     * True from the moment the selection reaches mUpMax until the next removal; each flip calls
     * changeBg on the grid adapter.
     */
    private boolean bMax = false;
    /*防止快速点击记录*/
    private long dbclickTime = 0;

    /**
     * Assigned in loadingData; the finish callback reads getFolderList through this field.
     */
    private WxImageLoader wxImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        // Binding must come before init, which sets text and visibility on the bound views.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.theme)
                .statusBarDarkFont(false)
                .fitsSystemWindows(true)
                .init();
        mContext = this;
        tvBarTitle.setVisibility(View.GONE);
        btnImage.setVisibility(View.VISIBLE);
        // Starts as "upload (0)" because nothing is checked yet.
        btnUpload.setText(getName(getString(R.string.shangchuan), 0));
        try {
            // Asks the media scanner to scan DCIM under external storage; any exception is only
            // printed, so the permission check still runs.
            MediaScannerConnection.scanFile(mContext, new String[]{Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM"}, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestPermission();
    }

    /**
     * 检查权限
     */
    private void requestPermission() {
        // When permission is already held, loading starts at once; otherwise the answer comes back
        // through onRequestPermissionsResult to onPermissionsGranted or onPermissionsDenied.
        if (EasyPermissions.hasPermissions(this, PERMISSIONS_STORAGE)) {
            isPermission = true;
            loadingData();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.no_storage_premission), REQUEST_PERMISSIONS, PERMISSIONS_STORAGE);
        }
    }

    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which calls the grant or deny callback on this
        // activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        LogUtils.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        isPermission = true;
        // Same loading path as when permission was held at start.
        loadingData();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtils.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        isPermission = false;
        // Only a permanent denial opens the app settings dialog; otherwise nothing else happens
        // here and the screen stays without data.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    private void loadingData() {
        // The dialog is closed at the end of the finish callback in both the found and empty
        // branches.
        showLoadingDialog(this, getString(R.string.jiansuozhong));
        WxImageLoader.ImageFinishCallback imageFinishCallback = new WxImageLoader.ImageFinishCallback() {
            @Override
            public void imageOnLoadFinished() {
                mResultFolder = wxImageLoader.getFolderList();
                if (mResultFolder != null && mResultFolder.size() > 0) {
                    // initView runs only on this path, so mImageAdapter and mFolderAdapter exist
                    // only when at least one folder was returned.
                    initView();
                    mFolderAdapter.setData(mResultFolder);
                    for (FolderItem source : mResultFolder) {
                        // mAllLists joins every folder's images in folder order, which is what
                        // popup entry 0 shows.
                        mAllLists.addAll(source.images);
                    }
                    mCurrentLists.clear();
                    mCurrentLists.addAll(mAllLists);
                    // The app object gets a reference to this same list, so later clear and addAll
                    // calls on mCurrentLists are seen through it.
                    WXApp.getInstance.mCurrentLists = mCurrentLists;
                    mImageAdapter.setData(mAllLists);
                } else {
                    // Empty result: the label shows a count of 0, the grid is hidden and the empty
                    // view shown; btnImage gets no click listener on this path.
                    btnImage.setText(getName(getString(R.string.quanbuzhaopian), getTotalImageSize()));
                    recyclerView.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                }
                /**关闭对话框*/
                closeLoadingDialog(ImageActivity.this);
            }
        };

        // The callback defined above refers to this field, so it must be assigned before the
        // callback runs.
        wxImageLoader = new WxImageLoader(this, this, imageFinishCallback);
    }

    /*初始化View*/
    private void initView() {
        mImageAdapter = new ImageGridAdapter(this, this, this);
        mImageAdapter.setMediaType(mediaType);
        mImageAdapter.showSelectIndicator(true);
        btnImage.setText(getName(getString(R.string.quanbuzhaopian), getTotalImageSize()));
        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on first tap rather than in initView, so recyclerView.getWidth() is read
                // once the grid has been laid out.
                if (mFolderPopupWindow == null) {
                    createPopupFolderList();
                }
                // 点击弹出Popupwindow
                if (mFolderPopupWindow.isShowing()) {
                    mFolderPopupWindow.dismiss();
                    masking.setVisibility(View.GONE);
                } else {
                    setDrawable(true);
                    mFolderPopupWindow.show();
                    masking.setVisibility(View.VISIBLE);
                    int j = mFolderAdapter.getSelectIndex();
                    // Scrolls so one row above the selected folder is visible: selected index 3
                    // gives setSelection(2), while index 0 stays 0.
                    int i = j == 0 ? j : j - 1;
                    mFolderPopupWindow.getListView().setSelection(i);
                }
            }
        });

        // Four columns.
        gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mImageAdapter);

        mFolderAdapter = new FolderAdapter(this);
        mFolderAdapter.setMediaType(mediaType);
        // The listener does nothing; folder switching happens in the popup's item click listener.
        mFolderAdapter.setOnFolderChangeListener(new FolderAdapter.OnFolderChangeListener() {
            @Override
            public void onFolderChange(View view, int position) {
            }
        });
    }

    /**
     * 设置右边TextView 的图片
     *
     * @param flag true：向上的箭头； false:向下的箭头
     */
    private void setDrawable(boolean flag) {
        Drawable drawable;
        if (flag) {
            drawable = getResources().getDrawable(R.drawable.folder_up);
        } else {
            drawable = getResources().getDrawable(R.drawable.folder_down);
        }
        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btnImage.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 文字后拼接数目
     */
    private String getName(String name, int totalImageSize) {
        // Joins the name, two spaces and the count in brackets: ("Camera", 5) gives "Camera  (5)".
        return name + "" + "  " + "(" + totalImageSize + ")";
    }

    /**
     * 图片数目
     */
    private int getTotalImageSize() {
        // Sums the image counts of all folders, for example 3 and 5 give 8; returns 0 when there
        // are no folders.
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
        mFolderPopupWindow = new ListPopupWindow(this);
        mFolderPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mFolderPopupWindow.setAdapter(mFolderAdapter);
        mFolderPopupWindow.setContentWidth(recyclerView.getWidth());
        mFolderPopupWindow.setWidth(recyclerView.getWidth());
        mFolderPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each row gets 91 dp, capped at four rows: 6 folders give 364 dp and 2 folders give 182
        // dp; with no folders the height stays WRAP_CONTENT.
        if (mResultFolder != null && mResultFolder.size() > 0) {
            int folderSzie = mResultFolder.size();
            if (folderSzie > 4) {
                folderSzie = 4;
            }
            mFolderPopupWindow.setHeight(UIUtil.dp2px(mContext, folderSzie * 91));
        }
        mFolderPopupWindow.setAnchorView(mPopupAnchorView);
        // Modal, so touches outside go to the popup and dismiss it instead of reaching the grid.
        mFolderPopupWindow.setModal(true);
        mFolderPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Also runs after the dismiss in the item click path, so the arrow always returns
                // to pointing down.
                setDrawable(false);
                masking.setVisibility(View.GONE);
            }
        });

        mFolderPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int index, long id) {
                // 延迟刷新数据
                mFolderAdapter.setSelectIndex(index);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFolderPopupWindow.dismiss();
                        masking.setVisibility(View.GONE);
                        // Index 0 is handled as the all-images entry and shows mAllLists; any
                        // other index is cast to a FolderItem taken from the adapter.
                        if (index == 0) {
                            btnImage.setText(getName(getString(R.string.quanbuzhaopian), getTotalImageSize()));
                            mCurrentLists.clear();
                            mCurrentLists.addAll(mAllLists);
                            btnUpload.setText(getName(getString(R.string.shangchuan), resultList.size()));
                            // Same rule used throughout: the upload button is enabled with the
                            // active background only while resultList is not empty. Switching
                            // folders never clears the selection.
                            if (resultList.size() > 0) {
                                btnUpload.setEnabled(true);
                                btnUpload.setText(getName(getString(R.string.shangchuan), resultList.size()));
                                btnUpload.setBackgroundResource(R.drawable.bg_image_upload);
                            } else {
                                btnUpload.setEnabled(false);
                                btnUpload.setText(getName(getString(R.string.shangchuan), resultList.size()));
                                btnUpload.setBackgroundResource(R.drawable.bg_image_up_normal);
                            }
                            mImageAdapter.setData(mAllLists);
                        } else {
                            FolderItem folder = (FolderItem) parent.getAdapter().getItem(index);
                            if (null != folder) {
                                mCurrentLists.clear();
                                mCurrentLists.addAll(folder.images);
                                if (resultList.size() > 0) {
                                    btnUpload.setEnabled(true);
                                    btnUpload.setText(getName(getString(R.string.shangchuan), resultList.size()));
                                    btnUpload.setBackgroundResource(R.drawable.bg_image_upload);
                                } else {
                                    btnUpload.setEnabled(false);
                                    btnUpload.setText(getName(getString(R.string.shangchuan), resultList.size()));
                                    btnUpload.setBackgroundResource(R.drawable.bg_image_up_normal);
                                }
                                mImageAdapter.setData(folder.images);
                                btnImage.setText(getName(folder.name, folder.images.size()));
                            }
                        }
                        //勾选的选项值保留
                        mImageAdapter.setPreviewData(resultList);
                        // 滚动到顶部
                        recyclerView.smoothScrollToPosition(0);
                    }
                }, 100L);
            }
        });
    }

    /**
     * 点击预览
     *
     * @param position 点击的位置
     */
    @Override
    public void itemClick(int position) {
        // Passes the position within the current grid data plus the checked items; the preview
        // must answer with result code 5560 for onActivityResult to act.
        if (System.currentTimeMillis() - dbclickTime > DB_CLICK_TIME) {
            dbclickTime = System.currentTimeMillis();
            Intent intent = new Intent(ImageActivity.this, ImagePreviewActivity.class);
            intent.putExtra("preview_position", position);
            intent.putExtra("select_items", resultList);
            startActivityForResult(intent, 5560);
        }
    }

    /**
     * 按钮勾选数据
     *
     * @param item     点击的项目
     * @param position position
     */
    @Override
    public void itemCheck(FileItem item, int position) {
        // Null items are ignored.
        if (item == null) return;
        // Membership uses contains, so it relies on FileItem equality; onActivityResult rebuilds
        // resultList from mCurrentLists so these checks compare against the grid's own objects.
        if (resultList.contains(item)) {
            resultList.remove(item);
            if (bMax) {
                bMax = false;
                mImageAdapter.changeBg();
            }
        } else {
            resultList.add(item);
            if (mUpMax == resultList.size()) {
                bMax = true;
                mImageAdapter.changeBg();
            }
        }

        if (resultList.size() > 0) {
            btnUpload.setEnabled(true);
            btnUpload.setText(getName(getString(R.string.shangchuan), resultList.size()));
            btnUpload.setBackgroundResource(R.drawable.bg_image_upload);
        } else {
            btnUpload.setEnabled(false);
            btnUpload.setText(getName(getString(R.string.shangchuan), resultList.size()));
            btnUpload.setBackgroundResource(R.drawable.bg_image_up_normal);
        }
        // The adapter is told after resultList and the button have been updated.
        mImageAdapter.select(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Tests the result code, not the request code, so any child activity returning 5560 with
        // data reaches this branch.
        if (resultCode == 5560 && null != data) {
            // The preview changed the selection. resultList is rebuilt in the preview's order by
            // matching paths case-insensitively against mCurrentLists; paths outside the current
            // list are dropped. If the preview returns A and B but only A is in the shown folder,
            // resultList becomes [A].
            List<FileItem> preview_back = (ArrayList<FileItem>) data.getSerializableExtra("preview_back");
            if (preview_back != null) {
                resultList.clear();
                for (FileItem i : preview_back) {
                    for (FileItem f : mCurrentLists) {
                        if (i.getPath().equalsIgnoreCase(f.getPath())) {
                            resultList.add(f);
                            break;
                        }
                    }
                }
                mImageAdapter.setPreviewData(resultList);
                if (resultList.size() > 0) {
                    btnUpload.setEnabled(true);
                    btnUpload.setText(getName(getString(R.string.shangchuan), resultList.size()));
                    btnUpload.setBackgroundResource(R.drawable.bg_image_upload);
                } else {
                    btnUpload.setEnabled(false);
                    btnUpload.setText(getName(getString(R.string.shangchuan), resultList.size()));
                    btnUpload.setBackgroundResource(R.drawable.bg_image_up_normal);
                }
            } else {
                // The preview uploaded items: they are matched the same way, marked as uploaded in
                // the adapter, then the selection and button are reset.
                List<FileItem> preview_upload = (ArrayList<FileItem>) data.getSerializableExtra("preview_upload");
                if (preview_upload != null) {
                    resultList.clear();
                    for (FileItem i : preview_upload) {
                        for (FileItem f : mCurrentLists) {
                            if (i.getPath().equalsIgnoreCase(f.getPath())) {
                                resultList.add(f);
                                break;
                            }

                        }
                    }
                    mImageAdapter.setPreviewUploadData(resultList);
                    btnUpload.setEnabled(false);
                    btnUpload.setText(getName(getString(R.string.shangchuan), 0));
                    btnUpload.setBackgroundResource(R.drawable.bg_image_up_normal);
                    resultList.clear();
                }
                // Shown whenever preview_back is absent, even if preview_upload is absent too.
                CustomToast.showToast(mContext, getString(R.string.shangchuanchenggong));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick({R.id.btn_upload, R.id.iv_bar_back})
    public void onClick(View view) {
        // Shares the debounce window with itemClick.
        if (System.currentTimeMillis() - dbclickTime > DB_CLICK_TIME) {
            dbclickTime = System.currentTimeMillis();
            switch (view.getId()) {
                case R.id.btn_upload://上传
                    uploadFile();
                    break;
                case R.id.iv_bar_back://返回键
                    finish();
                    break;
            }
        }
    }

    private void doUpload() {
        mImageAdapter.setUploadOK();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The lists are only emptied: an upload or share answer may still come after destroy.
        if (mAllLists != null) {
            mAllLists.clear();
        }

        if (mResultFolder != null) {
            mResultFolder.clear();
        }

        if (resultList != null) {
            resultList.clear();
        }

        if (mCurrentLists != null) {
            mCurrentLists.clear();
            if (WXApp.getInstance.mCurrentLists != null) {
                WXApp.getInstance.mCurrentLists.clear();
            }
        }
    }

    /**
     * Called from the share callback, so the UI work is posted to the main thread. The adapter
     * receives resultList before it is cleared; clearing first would hand it an empty list.
     */
    private void changeStatues() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mImageAdapter.setPreviewUploadData(resultList);
                btnUpload.setEnabled(false);
                btnUpload.setText(getName(getString(R.string.shangchuan), 0));
                btnUpload.setBackgroundResource(R.drawable.bg_image_up_normal);
                resultList.clear();
            }
        });
    }

    /**
     * 上传勾选的文件
     */
    private void uploadFile() {
        // Files follow resultList order; an empty selection gives a zero-length array.
        File[] files = new File[resultList.size()];
        for (int i = 0; i < resultList.size(); i++) {
            files[i] = new File(resultList.get(i).getPath());
        }
        showLoadingDialog(this, getString(R.string.shangchuaning));
        // OkHttp runs these callbacks off the main thread, which is why the toasts are posted with
        // runOnUiThread.
        UploadFileUtil.postFile(null, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                LogUtils.e("hwksss", "uploadFile:onFailure:" + e.getMessage());
                runOnUiThread(() -> ToastUtils.showToast(mContext, "异常：" + e.getMessage()));
                closeLoadingDialog(ImageActivity.this);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                LogUtils.e("hwksss", "uploadFile:接口返回:" + response.body().toString());
                LanUploadFileResp parsed = null;
                try {
                    // The body can be read only once; a parse failure leaves parsed null and falls
                    // to the error branch.
                    parsed = JSON.parseObject(response.body().bytes(), LanUploadFileResp.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final LanUploadFileResp resp = parsed;
                // On code 0 the same files array and the server's data go to AirPixmap, and the
                // loading dialog stays open until that call answers.
                if (resp != null && resp.getCode() == 0) {//成功后，生成共享任务
                    AirPixmap(files, resp.getData());
                } else {
                    // Shows the HTTP status when parsing failed, for example "异常：500", otherwise
                    // the server code, for example "异常：3".
                    runOnUiThread(() -> ToastUtils.showToast(mContext, "异常：" + (resp == null ? response.code() : resp.getCode())));
                    closeLoadingDialog(ImageActivity.this);
                }
            }
        }, files);
    }

    /**
     * 共享图片
     */
    private void AirPixmap(File[] files, List<LanUploadFileResp.DataBean> data) {
        try {
            // Any exception thrown while starting the share request is caught below.
            SignalNetUtils.AirPixmap(files, data, new CallbackRequest() {
                @Override
                public void onSuccess(String o) {
                    // The dialog closes before parsing, so it is gone whatever the result code.
                    closeLoadingDialog(ImageActivity.this);
                    LogUtils.e("hwksss", "AirPixmap:接口返回:" + o);
                    LanResultResp resp = JSON.parseObject(o, LanResultResp.class);
                    if (resp.getCode() == 0) {
                        // Code 0 marks the uploaded items and clears the selection; any other code
                        // shows the server message.
                        changeStatues();
                        ToastUtils.showToast(mContext, "上传成功");
                    } else {
                        closeLoadingDialog(ImageActivity.this);
                        ToastUtils.showToast(mContext, resp.getMsg());
                    }
                }

                @Override
                public void onError(String e) {
                    closeLoadingDialog(ImageActivity.this);
                    // The error text from the request is shown as is.
                    ToastUtils.showToast(mContext, e);
                }
            });
        } catch (Exception e) {
            // 异常信息含 Index 时按同名文件提示
            if (e.getMessage().contains("Index")) {
                // A message containing "Index" is reported as an attempt to upload files with the
                // same name; any other exception gets the generic failure toast.
                runOnUiThread(() -> ToastUtils.showToast(mContext, "不能同时上传同名文件"));
            } else {
                runOnUiThread(() -> ToastUtils.showToast(mContext, "上传失败"));
            }
            // Closes the dialog on this path too, so the screen is not left blocked after a failed
            // start.
            closeLoadingDialog(this);
            e.printStackTrace();
        }
    }
}
