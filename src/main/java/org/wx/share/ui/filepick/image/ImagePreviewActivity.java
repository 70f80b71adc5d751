/*
 * Full-screen pager over the image list shared through WXApp, opened at preview_position, with a
 * checkbox that shows whether the current page is in the selection passed as select_items.
 * Toggling the checkbox edits selectedImages, up to mUpMax, and the item's checked flag, and
 * refreshes the upload button's label, background and enabled state. Upload first posts the
 * selected files through UploadFileUtil. On a zero code it passes the returned data to
 * SignalNetUtils.AirPixmap, and on that call's zero code it finishes with the selection under
 * "preview_upload". Back finishes with it under "preview_back"; both use result code 5560.
 */
package org.wx.share.ui.filepick.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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

public class ImagePreviewActivity extends BaseActivity {
    @BindView(R.id.viewpager)
    ViewPagerFixed mViewPager;
    @BindView(R.id.cb_preview)
    CheckBox mCbCheck;
    @BindView(R.id.fl_checkView)
    FrameLayout mflCheck;

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;
    @BindView(R.id.btn_upload)
    Button btnUpload;

    protected ImagePageAdapter mAdapter;

    private Context mContext;

    protected ArrayList<FileItem> mImageItems = new ArrayList<FileItem>();
    protected int mCurrentPosition = 0;
    protected ArrayList<FileItem> selectedImages = new ArrayList<>();
    /**
     * Enforced both in the checkbox handler, which shows a toast, and in changeCheck, which
     * refuses to add past it.
     */
    private int mUpMax = 9;

    protected boolean isFromItems = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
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
        tvBarTitle.setText(getString(R.string.tupiangongxiang));
        mflCheck.setVisibility(View.VISIBLE);
        mCurrentPosition = getIntent().getIntExtra("preview_position", 0);
        isFromItems = true;
        // Unchecked cast; the value is null when the extra is absent, and the button setup below
        // treats null as an empty selection.
        selectedImages = (ArrayList<FileItem>) getIntent().getSerializableExtra("select_items");
        // This is the same list object held by WXApp, so setChecked on its items changes what other
        // screens see.
        mImageItems = WXApp.getInstance.mCurrentLists;

        if (selectedImages != null && selectedImages.size() > 0) {
            btnUpload.setEnabled(true);
            btnUpload.setText(getName(getString(R.string.shangchuan), selectedImages.size()));
            btnUpload.setBackgroundResource(R.drawable.bg_image_upload);
        } else {
            btnUpload.setEnabled(false);
            btnUpload.setText(getName(getString(R.string.shangchuan), 0));
            btnUpload.setBackgroundResource(R.drawable.bg_image_up_normal);
        }

        // An out-of-range position or a null selection throws here and is caught, leaving the
        // checkbox in its default state. The loop does not break, so any matching path checks the
        // box.
        try {
            FileItem image = mImageItems.get(mCurrentPosition);
            mCbCheck.setChecked(false);
            for (FileItem selectedImage : selectedImages) {
                if (image.getPath().equalsIgnoreCase(selectedImage.getPath())) {
                    mCbCheck.setChecked(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mAdapter = new ImagePageAdapter(this, mImageItems);
        mAdapter.setPhotoViewClickListener(new ImagePageAdapter.PhotoViewClickListener() {
            @Override
            public void OnPhotoTapListener(View view, float x, float y) {

            }
        });
        mViewPager.setAdapter(mAdapter);
        // The page change listener is added after this jump, so onPageSelected does not fire for
        // the starting page; the try block above set the checkbox for it instead.
        mViewPager.setCurrentItem(mCurrentPosition, false);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                FileItem image = mImageItems.get(mCurrentPosition);
                // With a non-empty selection, the box is checked and the loop stops at the first
                // path match, and each non-matching entry before it unchecks the box. The final
                // state therefore shows whether any entry matches the page.
                for (FileItem selectedImage : selectedImages) {
                    if (image.getPath().equalsIgnoreCase(selectedImage.getPath())) {
                        mCbCheck.setChecked(true);
                        break;
                    } else {
                        mCbCheck.setChecked(false);
                    }
                }
            }
        });


        mflCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mImageItems == null || mImageItems.size() == 0) {
                    return;
                }
                // The box flips before the cap check. If the flip would exceed the cap, it is
                // reverted and a toast is shown, but changeCheck still runs. Example: with 9
                // selected, tapping an unselected page reverts the box, and changeCheck finds no
                // match and 9 is not below 9, so nothing is added.
                mCbCheck.setChecked(!mCbCheck.isChecked());
                FileItem image = mImageItems.get(mCurrentPosition);
                if (mCbCheck.isChecked() && selectedImages.size() >= mUpMax) {
                    mCbCheck.setChecked(false);
                    ToastUtils.showToast(mContext, getString(R.string.cansendmax9picture));
                }
                changeCheck(image, mCurrentPosition);
                // Set after the cap check so the item's flag matches the box's final state.
                image.setChecked(mCbCheck.isChecked());
            }
        });
    }

    /**
     * Toggles by case-insensitive path: removes the first matching entry or, when there is no
     * match and fewer than mUpMax are selected, adds the item. The loop breaks right after the
     * removal so the for-each iterator is not advanced over a modified list.
     */
    private void changeCheck(FileItem image, int position) {
        if (image == null)
            return;

        boolean isExists = false;
        for (FileItem selectedImage : selectedImages) {
            if (selectedImage.getPath().equalsIgnoreCase(image.getPath())) {
                isExists = true;
                selectedImages.remove(selectedImage);
                break;
            }
        }
        if (!isExists && selectedImages.size() < mUpMax) {
            selectedImages.add(image);
        }

        if (selectedImages.size() > 0) {
            btnUpload.setEnabled(true);
            btnUpload.setText(getName(getString(R.string.shangchuan), selectedImages.size()));
            btnUpload.setBackgroundResource(R.drawable.bg_image_upload);
        } else {
            btnUpload.setEnabled(false);
            btnUpload.setText(getName(getString(R.string.shangchuan), 0));
            btnUpload.setBackgroundResource(R.drawable.bg_image_up_normal);
        }

    }

    /**
     * For example, a name "X" and a count of 3 give "X  (3)", with two spaces before the
     * parenthesis.
     */
    private String getName(String name, int count) {
        return name + "  (" + count + ")";
    }


    private void uploadFile() {

        // The files keep selectedImages' order, and the same array is passed on to AirPixmap
        // together with the server's data.
        File[] files = new File[selectedImages.size()];
        for (int i = 0; i < selectedImages.size(); i++) {
            files[i] = new File(selectedImages.get(i).getPath());
        }

        showLoadingDialog(ImagePreviewActivity.this, getString(R.string.shangchuaning));
        // OkHttp delivers these callbacks off the main thread, so toasts are posted through
        // runOnUiThread.
        UploadFileUtil.postFile(null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("hwksss", "uploadFile:onFailure:" + e.getMessage());

                runOnUiThread(() -> ToastUtils.showToast(mContext, "异常：" + e.getMessage()));

                closeLoadingDialog(ImagePreviewActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                LogUtils.e("hwksss", "uploadFile:接口返回:" + response.body().toString());
                LanUploadFileResp parsed = null;
                try {
                    // bytes() consumes the body. A parse failure leaves parsed null, and the toast
                    // then shows the HTTP status code instead of the server code.
                    parsed = JSON.parseObject(response.body().bytes(),
                            LanUploadFileResp.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the lambda below can capture it.
                final LanUploadFileResp lanResultResp = parsed;
                // A zero code means success; only then does the second request run, and the
                // loading dialog stays open until it finishes.
                if (lanResultResp != null && lanResultResp.getCode() == 0) {
                    AirPixmap(files, lanResultResp.getData());
                } else {
                    runOnUiThread(() -> ToastUtils.showToast(mContext, "异常：" + (lanResultResp == null ? response.code() : lanResultResp.getCode())));
                    closeLoadingDialog(ImagePreviewActivity.this);
                }
            }
        }, files);
    }


    private void AirPixmap(File[] files, List<LanUploadFileResp.DataBean> dataBeanList) {

        SignalNetUtils.AirPixmap(files, dataBeanList, new CallbackRequest() {
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog(ImagePreviewActivity.this);
                LogUtils.e("hwksss", "AirPixmap:接口返回:" + result);
                LanResultResp lanResultResp = JSON.parseObject(result,
                        LanResultResp.class);
                if (lanResultResp.getCode() == 0) {
                    // doUpload sets the result and finishes, so the upload toast appears as the
                    // activity closes.
                    doUpload();
                    ToastUtils.showToast(mContext, "上传成功");

                } else {
                    closeLoadingDialog(ImagePreviewActivity.this);
                    ToastUtils.showToast(mContext, lanResultResp.getMsg());
                }
            }

            @Override
            public void onError(String exception) {

                closeLoadingDialog(ImagePreviewActivity.this);
                ToastUtils.showToast(mContext, exception);
            }

        });
    }


    /**
     * Clicks within DB_CLICK_TIME of the last accepted click are ignored. Example: a click at t=0
     * is accepted, t=600 ms is dropped, and t=1100 ms is accepted. Because dbclickTime starts at
     * 0, the first click always passes.
     */
    @OnClick({R.id.iv_bar_back, R.id.btn_upload})
    public void onClick(View v) {
        if ((System.currentTimeMillis() - dbclickTime) > DB_CLICK_TIME) {
            dbclickTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.iv_bar_back:
                    doBack();
                    break;
                case R.id.btn_upload:
                    uploadFile();
                    break;
            }
        }

    }

    private void doBack() {
        Intent data = new Intent();
        // Returns the possibly edited selection so the caller can sync its grid; doUpload uses a
        // different key for the uploaded case.
        data.putExtra("preview_back", selectedImages);

        setResult(5560, data);

        finish();
    }

    private void doUpload() {
        Intent data = new Intent();
        data.putExtra("preview_upload", selectedImages);
        setResult(5560, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (selectedImages != null) {
            // Runs after setResult has already put this list into the result intent.
            selectedImages.clear();
            selectedImages = null;
        }
    }


    /**
     * Milliseconds.
     */
    private static final int DB_CLICK_TIME = 1000;

    private long dbclickTime = 0;

}
