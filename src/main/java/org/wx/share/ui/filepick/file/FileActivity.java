/*
 * Lists the phone's documents once storage permission is held and lets the user send a row to the
 * receiver or open a sent one there. Control runs onCreate, init, requestPermission and then
 * loadingData, either at once or through the EasyPermissions callbacks; the loader's callback then
 * fills or redraws the list. A row click runs uploadFile, then AirDocuments, then sets the
 * adapter's progress to 100 with the url, and every failure goes to uploadFailed. Tapping a sent
 * row calls openDocument. The dbclickTime field is shared, so it throttles both opening on the
 * receiver and the back button.
 */
package org.wx.share.ui.filepick.file;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import org.wx.share.bean.LanResultResp;
import org.wx.share.bean.LanUploadFileResp;
import org.wx.share.net.signal.SignalNetUtils;
import org.wx.share.net.signal.callback.CallbackRequest;
import org.wx.share.net.upload.ProgressListener;
import org.wx.share.net.upload.UploadFileUtil;
import org.wx.share.ui.BaseActivity;
import org.wx.share.ui.filepick.FileItem;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.ToastUtils;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 文档共享：the phone's documents by day. A row uploads its file to the receiver with progress,
 * then shares it (AirDocuments); an uploaded row's button opens it on the receiver
 * (AirOpenDocument).
 */
public class FileActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request code handed to EasyPermissions; it comes back in onPermissionsGranted and
     * onPermissionsDenied, where it is only logged.
     */
    private static final int REQUEST_PERMISSIONS = 0x02;
    /**
     * Window in milliseconds after an accepted tap during which the next open or back tap is
     * ignored.
     */
    private static final int DB_CLICK_TIME = 1000;
    /**
     * hasPermissions passes only when every entry here is granted, so both are needed before
     * loading starts.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before it.
     */
    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;
    @BindView(R.id.file_recyclerView)
    RecyclerView recyclerView;
    /**
     * Shown instead of the list when nothing was found or permission was denied.
     */
    @BindView(R.id.tv_empty)
    FrameLayout tvEmpty;

    /**
     * Set to this activity in init and used for toasts raised from network callbacks.
     */
    private Context mContext;
    /**
     * Kept in a field so the finish callback can read the loader's list.
     */
    private WxFileLoader wxFileLoader;
    /**
     * Created on the first non-empty load. Uploads start only from its row clicks, so the upload
     * callbacks can use it.
     */
    private FileAdapter mFileAdapter;
    /**
     * Time of the last accepted tap. Open and back share it, so pressing back within a second of
     * opening a document is ignored.
     */
    private long dbclickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before bind, and bind before init, because init writes to
        // tvBarTitle.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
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
        tvBarTitle.setText(getString(R.string.wendanggongxiang));
        requestPermission();
    }

    private void requestPermission() {
        // Already granted: load at once. Otherwise the answer arrives through
        // onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(this, PERMISSIONS_STORAGE)) {
            loadingData();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.no_storage_premission), REQUEST_PERMISSIONS, PERMISSIONS_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls this activity's onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        LogUtils.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        loadingData();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtils.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // When a permission is permanently denied the system no longer asks, so the only way left
        // is the app-settings dialog.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
        // On denial the empty view is shown whether or not the settings dialog appeared.
        recyclerView.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    private void loadingData() {
        // The dialog stays up until FileOnLoadFinished closes it.
        showLoadingDialog(this, getString(R.string.jiansuozhong));
        // A new loader is created on each call; the callback reads that loader's list through the
        // field.
        wxFileLoader = new WxFileLoader(this, this, new WxFileLoader.FileFinishCallback() {
            @Override
            public void FileOnLoadFinished() {
                closeLoadingDialog(FileActivity.this);
                ArrayList<FileItem> fileList = wxFileLoader.getFileGroupList();
                // A null or empty result shows the empty view instead of the list.
                if (fileList != null && fileList.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    tvEmpty.setVisibility(View.GONE);
                    // The loader refills the same list, so a later load only needs a redraw.
                    if (mFileAdapter == null) {
                        initAdapter(fileList);
                    } else {
                        mFileAdapter.notifyDataSetChanged();
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initAdapter(ArrayList<FileItem> fileList) {
        // The adapter keeps this list; the loader refills it on later loads.
        mFileAdapter = new FileAdapter(fileList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mFileAdapter);
        mFileAdapter.setOnItemClickListener(new FileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, FileItem data, int position) {
                // The row position goes along so progress and reset later update the same row.
                uploadFile(data, position);
            }

            @Override
            public void onFileOpen(String fileUrl) {
                // With taps at 0 ms and 600 ms the second is dropped; one at 1200 ms passes.
                if (System.currentTimeMillis() - dbclickTime > DB_CLICK_TIME) {
                    dbclickTime = System.currentTimeMillis();
                    openDocument(fileUrl);
                }
            }
        });
    }

    /**
     * Uploads one document. The bar follows the bytes sent up to 90; 100, which marks the row
     * uploaded and keeps the url to open, comes once the receiver has taken the document.
     */
    private void uploadFile(FileItem item, final int position) {
        // The same File is uploaded here and passed to AirDocuments once the upload succeeds.
        final File file = new File(item.getPath());
        UploadFileUtil.postFile(new ProgressListener() {
            // Starts at -1 so the first value, even 0, is always posted.
            private int lastProgress = -1;

            @Override
            public void onProgress(long hasWrittenLen, long totalLen, boolean hasFinish) {
                // An unknown or zero total would make the division below fail, so such reports are
                // skipped.
                if (totalLen <= 0) {
                    return;
                }
                // 512 of 1024 bytes gives 50. All 1024 gives 100, which is capped at 90 until the
                // receiver confirms the share. The multiply is done in long, so large files do not
                // overflow.
                final int progress = (int) Math.min(90, hasWrittenLen * 100 / totalLen);
                // Only changed percentages are posted, which is at most 91 posts per upload.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    // runOnUiThread moves the adapter update onto the main thread, where view
                    // changes must happen.
                    runOnUiThread(() -> mFileAdapter.setProgress(position, progress, ""));
                }
            }
        }, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Reached when the request cannot complete, for example when the network is
                // unreachable.
                LogUtils.e("hwksss", "uploadFile:onFailure:" + e.getMessage());
                // The toast and the row reset touch views, so they run on the main thread.
                runOnUiThread(() -> {
                    ToastUtils.showToast(mContext, "异常：" + e.getMessage());
                    uploadFailed(position);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Stays null when the body can't be read or parsed; the else branch handles that.
                LanUploadFileResp resp = null;
                try {
                    // bytes() reads the whole body; it can be read only once.
                    resp = JSON.parseObject(response.body().bytes(), LanUploadFileResp.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.e("hwksss", "uploadFile:接口返回:" + (resp == null ? null : resp.getCode()));
                // An effectively final copy, so the lambda can capture it.
                final LanUploadFileResp result = resp;
                runOnUiThread(() -> {
                    // Code 0 moves on to sharing. Otherwise the toast shows the server's code, or
                    // the HTTP status when nothing could be parsed.
                    if (result != null && result.getCode() == 0) {
                        AirDocuments(file, result.getData(), position);
                    } else {
                        ToastUtils.showToast(mContext, "异常：" + (result == null ? response.code() : result.getCode()));
                        uploadFailed(position);
                    }
                });
            }
        }, file);
    }

    /**
     * 共享文档
     */
    private void AirDocuments(File file, List<LanUploadFileResp.DataBean> data, final int position) {
        try {
            // The first entry's url is kept for opening later. An empty list throws here and is
            // handled by the catch as a failed upload.
            final String fileUrl = data.get(0).getUrl();
            SignalNetUtils.AirDocuments(file, data, new CallbackRequest() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.e("hwksss", "AirDocuments:接口返回:" + result);
                    LanResultResp resp = JSON.parseObject(result, LanResultResp.class);
                    if (resp.getCode() == 0) {
                        // 100 marks the row uploaded and stores the url that onFileOpen later
                        // receives.
                        mFileAdapter.setProgress(position, 100, fileUrl);
                        ToastUtils.showToast(mContext, getString(R.string.shangchuanchenggong));
                    } else {
                        ToastUtils.showToast(mContext, resp.getMsg());
                        uploadFailed(position);
                    }
                }

                @Override
                public void onError(String msg) {
                    ToastUtils.showToast(mContext, msg);
                    uploadFailed(position);
                }
            });
        } catch (Exception e) {
            // Any exception while starting the share, including missing upload data, resets the
            // row.
            e.printStackTrace();
            ToastUtils.showToast(mContext, "上传失败");
            uploadFailed(position);
        }
    }

    /**
     * A failed upload puts the row back to its not-uploaded state.
     */
    private void uploadFailed(int position) {
        mFileAdapter.setFileZero(position);
    }

    /**
     * 在接收端打开文档
     */
    private void openDocument(String fileUrl) {
        // The dialog is closed in both callbacks.
        showLoadingDialog(this, getString(R.string.qingqiuzhong));
        SignalNetUtils.AirOpenDocument(fileUrl, new CallbackRequest() {
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog(FileActivity.this);
                LogUtils.e("hwksss", "AirOpenDocument:接口返回:" + result);
                LanResultResp resp = JSON.parseObject(result, LanResultResp.class);
                // Only a non-zero code produces feedback; a successful open is silent.
                if (resp.getCode() != 0) {
                    ToastUtils.showToast(mContext, resp.getMsg());
                }
            }

            @Override
            public void onError(String msg) {
                closeLoadingDialog(FileActivity.this);
                ToastUtils.showToast(mContext, msg);
            }
        });
    }

    @OnClick({R.id.iv_bar_back})
    public void onClick(View view) {
        // Uses the same timestamp as onFileOpen, so the two throttle each other.
        if (System.currentTimeMillis() - dbclickTime > DB_CLICK_TIME) {
            dbclickTime = System.currentTimeMillis();
            if (view.getId() == R.id.iv_bar_back) {
                finish();
            }
        }
    }
}
