/*
 * Shows an app-update dialog in a separate PopupWindow held by this class, downloads the new APK
 * into the app's external files directory and hands it to the system installer. The constructor
 * copies the update info and calls init, which builds the view and wires the buttons; showPop and
 * disMissPop then show and hide that window while dimming and restoring the host activity window.
 * Tapping confirm starts an AsyncTask whose background downloadFile posts byte counts to a
 * main-looper Handler that drives the progress bar. onPostExecute then passes the file to
 * checkInstallPermission, which either opens the installer through openAPKFile or sends the user
 * to the unknown-sources setting.
 */
package org.wx.share.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.wx.share.R;
import org.wx.share.bean.AboutBean;
import org.wx.share.ui.me.CheckVersionBean;
import org.wx.share.utils.PackageUtil;
import org.wx.share.utils.ToastUtils;
import org.wx.share.utils.UIUtil;

public class UpdatePop extends PopupWindow {
    private final static String TAG = UpdatePop.class.getSimpleName();
    /**
     * The window actually shown: every show and dismiss in this class goes through this inner
     * window rather than through the PopupWindow this class extends.
     */
    private PopupWindow mPopupWindow;
    /**
     * Request code passed to startActivityForResult when the unknown-sources settings screen is
     * opened; the host activity receives it in its result callback.
     */
    public final static int INSTALL_PERMISS_CODE = 5021;
    private long totalLen = 0;
    /**
     * Created lazily on the main looper by the first confirm tap and reused after that;
     * downloadFile posts to it from the background thread, so it must exist before the task
     * starts.
     */
    private Handler myHandler = null;
    private Activity context;
    /**
     * Expected APK size in bytes from the update info; it is the denominator of the progress
     * percentage and the obj of the completion message.
     */
    private long lFileLen = 0;
    private int mH;
    /**
     * Last file handed to checkInstallPermission, kept static so it stays reachable after this
     * instance is gone, alongside the INSTALL_PERMISS_CODE request.
     */
    public static File apkFiles;
    private int mW;

    /**
     * Tracks visibility only through showPop and disMissPop.
     */
    public boolean isShow = false;
    /**
     * Polled by the download loop after each chunk; true makes downloadFile stop and return null.
     * Each confirm tap resets it to false.
     */
    private boolean isCancel = false;

    /**
     * Does nothing if the window is already showing or if the anchor or activity is null. The size
     * is applied again after showing, and the host window stays dimmed to alpha 0.3 until the
     * dismiss listener restores 1.
     */
    public void showPop(View v) {
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            if (v != null && context != null) {
                mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                mPopupWindow.setClippingEnabled(false);
                mPopupWindow.setWidth(mW);
                mPopupWindow.setHeight(mH);
                isShow = true;
                backgroundAlpha(context, 0.3f);
            }
        }
    }

    /**
     * Dismissing fires the OnDismissListener set in init, which restores the host window alpha to
     * 1.
     */
    public void disMissPop() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            isShow = false;
        }
    }

    /**
     * Lets the caller stop a running download; see isCancel.
     */
    public void setCancel(boolean cancel) {
        this.isCancel = cancel;
    }

    private boolean isForce;
    private String appName;
    private String description;
    private String updateVer;
    private String apkUrl;
    private String apkSize = "";
    private String iconUrl;
    private CheckVersionBean versionBean;

    /**
     * Leaves the update fields at their defaults (isForce false, apkSize empty) before init builds
     * the view.
     */
    public UpdatePop(Activity context) {
        this.context = context;
        init();
    }

    public UpdatePop(Activity context, AboutBean aboutBean) {
        this.context = context;
        // Every field must be filled before init runs, because init reads them while building the
        // view; app_force_update equal to 1 means forced, and any other value means optional.
        this.isForce = aboutBean.getData().getUpdate_info().getApp_force_update()==1;
        this.appName = aboutBean.getData().getUpdate_info().getApp_name();
        this.description = aboutBean.getData().getUpdate_info().getApp_update_desc();
        this.updateVer = aboutBean.getData().getUpdate_info().getApp_version();
        this.apkUrl = aboutBean.getData().getUpdate_info().getApp_url();
        // apkSize is the formatted text for display, while lFileLen below keeps the raw app_size
        // for the percentage arithmetic.
        this.apkSize = PackageUtil.formatSizeKb(context,aboutBean.getData().getUpdate_info().getApp_size());
        this.iconUrl = aboutBean.getData().getUpdate_info().getApp_logo();
        this.lFileLen = aboutBean.getData().getUpdate_info().getApp_size();
        init();
    }


    private void init() {

        mH = UIUtil.getScreenWidth(context);
        mW = UIUtil.getScreenHeight(context);
        // Inflated without a parent; the popup window created at the end of init becomes its host.
        View view = LayoutInflater.from(context).inflate(R.layout.pop_update, null);
        TextView tv_version = view.findViewById(R.id.tv_version);
        TextView tv_info = view.findViewById(R.id.tv_info);
        TextView tv_size = view.findViewById(R.id.tv_size);
        TextView tv_wx = view.findViewById(R.id.tv_wx);
        TextView tv_ok = view.findViewById(R.id.tv_ok);
        ImageView iv_icon = view.findViewById(R.id.iv_icon);
        TextView tv_pro = view.findViewById(R.id.tv_pro);
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_cancel.setBackgroundResource(R.drawable.theme_biankuang_radius);
        tv_confirm.setBackgroundResource(R.drawable.theme_biankuang_radius);
        MyProgressBar pb_upload = view.findViewById(R.id.pb_upload);
        RelativeLayout rl_update = view.findViewById(R.id.rl_update);
        RelativeLayout rl_sure = view.findViewById(R.id.rl_sure);
        // Starts in the confirm state; the download progress panel replaces it only after the
        // confirm tap.
        rl_sure.setVisibility(View.VISIBLE);
        rl_update.setVisibility(View.GONE);

        // A forced update hides cancel, so confirm is the only way out, and it recenters confirm
        // with a 48 dp left margin; the cast requires tv_confirm's parent to be a LinearLayout.
        if (isForce) {
            tv_cancel.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_confirm.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.setMargins(UIUtil.dp2px(context,48),0,0,0);
            tv_confirm.setLayoutParams(layoutParams);
        } else {
            tv_cancel.setVisibility(View.VISIBLE);
        }

        // DATA caches the original downloaded bytes on disk; the launcher icon stands in while
        // loading and whenever iconUrl fails or is null.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .fitCenter();
        Glide.with(context).load(iconUrl)
                .apply(options)
                .override(100, 100)
                .into(iv_icon); // 加载网络图标
        tv_version.setText(updateVer);
        tv_size.setText(apkSize.trim());
        // The prefix reads "Version description:" followed by a line break.
        tv_info.setText("版本描述：\r\n"+description);
        tv_wx.setText(appName);
        // Each tap switches to the progress panel, clears any earlier cancel and starts a new
        // download task.
        tv_confirm.setOnClickListener(v->{
            if (myHandler == null) {
                // Runs on the main thread, so it can touch the views captured from init.
                myHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1000:
                                // 下载进度更新
                                int pro = (int) (((Long) msg.obj) * 100 / lFileLen);
                                tv_pro.setText(pro + "%");
                                pb_upload.setProgress(pro);
                                break;

                            case 1001:
                                // 下载完成
                                tv_pro.setText(100 + "%");
                                pb_upload.setProgress(100);
                                // The text means "Installing..."; the install itself starts from
                                // onPostExecute.
                                tv_ok.setText("安装中...");
                                break;

                            default:
                                break;
                        }
                    }
                };
            }


            rl_sure.setVisibility(View.GONE);
            rl_update.setVisibility(View.VISIBLE);
            isCancel = false;

            new AsyncTask<String, Integer, File>() {

                @Override
                protected File doInBackground(String... params) {
                    try {
                        // Any exception, including the missing-storage and bad-path IOExceptions
                        // from downloadFile, ends up as a null result.
                        return downloadFile(apkUrl, appName, pb_upload, tv_pro);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(Integer[] values) {
                    super.onProgressUpdate(values);
                    int pro = values[0];
                    tv_pro.setText(pro + "%");
                    pb_upload.setProgress(pro);
                }

                @Override
                protected void onPreExecute() {
                    tv_pro.setText(100 + "%");
                    // A range of 0 to 100 lets the percentages from the handler map directly onto
                    // the bar.
                    pb_upload.setMax(100);
                }


                @Override
                protected void onPostExecute(File file) {
                    // A null file means either failure or cancellation; both show the
                    // download-failed toast and return to the confirm panel so the user can try
                    // again.
                    if (file != null) {
                        checkInstallPermission(context, file);
                    } else {
                        ToastUtils.showToast(context, "下载失败");
                        rl_update.setVisibility(View.GONE);
                        rl_sure.setVisibility(View.VISIBLE);
                    }
                }
            }.execute(apkUrl);

        });
        // Reachable only when the update is not forced, since a forced update hides this button.
        tv_cancel.setOnClickListener(v->{disMissPop();});

        // Down and move show the pressed look, while up and cancel restore the normal look;
        // returning false leaves the event to the view, so the click listener still fires.
        tv_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        tv_cancel.setBackgroundResource(R.drawable.theme_biankuang_radius_pressed);
                        tv_cancel.setTextColor(context.getResources().getColor(R.color.white));
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        tv_cancel.setBackgroundResource(R.drawable.theme_biankuang_radius);
                        tv_cancel.setTextColor(context.getResources().getColor(R.color.color_DE6F6F));
                        break;

                    case MotionEvent.ACTION_UP:
                        tv_cancel.setBackgroundResource(R.drawable.theme_biankuang_radius);
                        tv_cancel.setTextColor(context.getResources().getColor(R.color.color_DE6F6F));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Same pressed-state handling as the cancel button.
        tv_confirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        tv_confirm.setBackgroundResource(R.drawable.theme_biankuang_radius_pressed);
                        tv_confirm.setTextColor(context.getResources().getColor(R.color.white));
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        tv_confirm.setBackgroundResource(R.drawable.theme_biankuang_radius);
                        tv_confirm.setTextColor(context.getResources().getColor(R.color.color_DE6F6F));
                        break;

                    case MotionEvent.ACTION_UP:
                        tv_confirm.setBackgroundResource(R.drawable.theme_biankuang_radius);
                        tv_confirm.setTextColor(context.getResources().getColor(R.color.color_DE6F6F));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // The size given here is overridden right after: the width fills the parent and the height
        // takes mW.
        mPopupWindow = new PopupWindow(view, mW, mH, true);
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(mW);
        mPopupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style_center);
        // With focus and outside touches disabled, taps outside do not close the dialog; within
        // this class only disMissPop closes it, called from cancel and openAPKFile.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(context, 1f);
            }
        });
    }

    /**
     * 此方法用于改变背景的透明度，从而达到“变暗”的效果
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        // Changing alpha in the activity window attributes fades the whole activity behind the
        // popup; a value of 1 restores it.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

    /**
     * Runs on the AsyncTask background thread. It streams the response into the app's external
     * files directory as fileName plus ".apk" in chunks of up to 1024 bytes, overwriting any
     * earlier file, and posts the running byte count after each chunk.
     */
    private File downloadFile(String url, String fileName, MyProgressBar pb_upload, TextView tv_pro) throws Exception {
        // 外部存储未挂载或不可用
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new IOException("未发现有SD卡");
        }
        URL url2 = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
        // The 5000 ms limit applies to connecting only; no read timeout is set here.
        conn.setConnectTimeout(5000);
        InputStream inputStream = conn.getInputStream();
        File fileDir = new File(context.getExternalFilesDir(null).getPath(), "");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File file = new File(fileDir, fileName + ".apk");
        // Rejects names that resolve outside fileDir, for example an appName containing "../",
        // with an "invalid file path" IOException.
        if (!file.getCanonicalPath().startsWith(fileDir.getCanonicalPath() + File.separator)) {
            throw new IOException("文件路径无效");
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs(); //创建目录
        }

        FileOutputStream fos = new FileOutputStream(file);
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        byte[] buffer = new byte[1024];
        int len;
        long readLen = 0;
        while ((len = bis.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
            readLen = readLen + len;
            Message msg = Message.obtain();
            msg.what = 1000;
            msg.obj = readLen;
            // One message is sent per chunk, so a 1048576-byte file posts at least 1024 progress
            // updates.
            myHandler.sendMessage(msg);
            // Cancellation is checked only after a chunk is written, so a partial file stays on
            // disk and null is returned.
            if (isCancel) {
                fos.close();
                bis.close();
                inputStream.close();
                return null;
            }
        }


        // The completion message sets the bar to 100% no matter how many bytes actually arrived.
        Message msg = Message.obtain();
        msg.what = 1001;
        msg.obj = lFileLen;
        myHandler.sendMessage(msg);

        fos.close();
        bis.close();
        inputStream.close();

        return file;
    }

    /**
     * Below Android 8.0 the file is opened directly. From 8.0 it first checks
     * canRequestPackageInstalls and, if installs are not allowed, shows a non-cancelable alert
     * whose OK button opens this app's unknown-sources settings page.
     */
    public void checkInstallPermission(final Activity mContext,
                                              File apkFiles) {
        if (apkFiles == null) return;
        UpdatePop.apkFiles = apkFiles;
        //版本不低于O（8.0 26）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean installAllowed = mContext.getPackageManager().canRequestPackageInstalls();
            if (installAllowed) {
                openAPKFile(mContext, apkFiles);
            } else {
                //请求安装第三方应用的权限
                showAlert(mContext, "安装权限", "需要打开允许来自此来源，请去设置中开启此权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI makes the settings screen open for this app only.
                        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        mContext.startActivityForResult(intent, INSTALL_PERMISS_CODE);
                    }
                });
            }
        } else {
            openAPKFile(mContext, apkFiles);
        }
    }

    /**
     * From Android 7.0 a content URI from FileProvider is used; its authority is the package name
     * plus ".fileProvider", which must match the provider declared in the manifest. Older versions
     * use a file URI with FLAG_ACTIVITY_NEW_TASK.
     */
    public void openAPKFile(Activity context, File apkFiles) {
        if (apkFiles != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // setFlags replaces all flags, so on 7.0 and later only the read-grant flag is
                    // set.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri apkUri = FileProvider.getUriForFile(context,
                            context.getPackageName() +".fileProvider",
                            apkFiles);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else {
                    Uri uri = Uri.fromFile(apkFiles);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // The popup closes before launching, even if no installer is found.
                disMissPop();
                // The installer starts only if some activity resolves the intent; otherwise
                // nothing happens and no message is shown.
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
                if (resInfoList.size() > 0) {
                    context.startActivity(intent);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Non-cancelable with a single "确定" (OK) button, so neither back nor outside taps can close
     * it; the listener runs when OK is tapped.
     */
    public static void showAlert(Context ac, String title, String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ac);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", listener);
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.create().show();
    }
}
