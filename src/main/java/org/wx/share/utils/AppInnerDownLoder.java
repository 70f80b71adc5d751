/*
 * Downloads an APK from a URL into a folder on external storage while a non-cancelable progress
 * dialog shows the bytes received, then opens the system installer for the file. downLoadApk runs
 * downloadFile on an AsyncTask. Back on the UI thread, it passes the file to
 * checkInstallPermission or shows a failure toast. On Android 8.0 and later, if the app may not
 * install packages, an alert sends the user to the unknown-sources settings screen with request
 * code INSTALL_PERMISS_CODE. apkFiles is set to the file before that check. openAPKFile uses a
 * FileProvider content URI on 7.0 and later and a file URI before that.
 */
package org.wx.share.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.wx.share.R;

//针对非商店应用的自身更新重装问题
public class AppInnerDownLoder {
    private static final String TAG = AppInnerDownLoder.class.getSimpleName();
    /**
     * Built once, when the class loads, from the external storage root. Each download is written
     * to appName plus ".apk" inside it, replacing any file of that name.
     */
    public static final String SD_FOLDER = Environment.getExternalStorageDirectory() + "/sampleshare/apk/";
    /**
     * Request code passed to startActivityForResult when opening the install-permission settings
     * screen.
     */
    public static final int INSTALL_PERMISS_CODE = 5021;
    /**
     * Last file passed to checkInstallPermission, set before the permission check.
     */
    public static File apkFiles;

    /**
     * 下载指定URL的APK文件，并安装
     */
    public static void downLoadApk(final Activity mContext, final String downURL, final String appName) {
        // Stored in the static pd so the task callbacks and downloadFile share one dialog; a
        // second call replaces it.
        pd = new ProgressDialog(mContext, R.style.BDAlertDialog);
        pd.setCancelable(false);// 设置是否可以通过点击Back键取消
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载安装包，请稍后");
        pd.setTitle("版本升级");
        pd.show();

        new AsyncTask<String, Integer, File>() {
            @Override
            protected File doInBackground(String... params) {
                try {
                    // Any exception, including the IOException for missing storage, makes the task
                    // return null, which shows the failure toast.
                    return downloadFile(downURL, appName, pd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }


            @Override
            protected void onProgressUpdate(Integer[] values) {
                super.onProgressUpdate(values);
                //设置进度
                pd.setProgress(values[0]);
            }

            @Override
            protected void onPreExecute() {
                // The max starts at 100 here, but downloadFile resets it to the content length, so
                // progress is counted in bytes.
                pd.setMax(100);
            }

            @Override
            protected void onPostExecute(File file) {
                pd.dismiss();
                if (file != null) {
                    checkInstallPermission(mContext, file);
                } else {
                    ToastUtils.showToast(mContext, "下载失败");
                }
            }

        }.execute(downURL);
    }

    private static ProgressDialog pd = null;

    /**
     * 下载文件
     *
     * @param downURL
     * @param appName
     * @param pd
     * @return
     * @throws Exception
     */
    private static File downloadFile(String downURL, String appName, ProgressDialog pd) throws Exception {
        //判断是否有外部存储设备sdcard
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            URL url = new URL(downURL);
            HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
            // The 5000 ms timeout covers connecting only. getContentLength gives -1 when the
            // server sends no length.
            httpurlconnection.setConnectTimeout(5000);
            pd.setMax(httpurlconnection.getContentLength());
            InputStream is = httpurlconnection.getInputStream();
            String appFileName = SD_FOLDER + appName + ".apk";
            File appFile = new File(appFileName);
            // Creates the whole folder path on first use.
            if (!appFile.getParentFile().exists()) {
                appFile.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(appFile);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len = 0;
            int total = 0;
            // Copies in chunks of up to 1024 bytes and sets the dialog to the running total after
            // each read, so progress ends at the number of bytes received.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                pd.setProgress(total);
            }
            fos.close();
            bis.close();
            is.close();
            return appFile;
        } else {
            throw new IOException("未发现有SD卡");
        }
    }


    /**
     * 8.0安装权限
     *
     * @param mContext
     * @param mSource
     */
    public static void checkInstallPermission(final Activity mContext, File mSource) {

        // A null file does nothing.
        if (mSource == null) return;
        apkFiles = mSource;
        // Before 8.0 there is no per-app install permission to check, so the installer opens at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageManager pm = mContext.getPackageManager();
            boolean b = pm.canRequestPackageInstalls();
            if (!b) {
                //需要打开允许来自此来源
                showAlert(mContext, "安装权限", "需要打开允许来自此来源，请去设置中开启此权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //注意这个是8.0新API
                        Uri packageUri = Uri.parse("package:" + mContext.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                        mContext.startActivityForResult(intent, INSTALL_PERMISS_CODE);
                    }
                });
            } else {
                openAPKFile(mContext, mSource);
            }
        } else {
            openAPKFile(mContext, mSource);
        }
    }

    /**
     * 打开Apk安装文件
     *
     * @param mContext
     * @param mSource
     */
    public static void openAPKFile(Activity mContext, File mSource) {
        if (mSource != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // From 7.0 on, a file URI may not be shared with another app. So the file is
                // exposed through the package-named fileProvider authority with read access
                // granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", mSource);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(mSource), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                PackageManager manager = mContext
                        .getPackageManager();
                List<ResolveInfo> info = manager.queryIntentActivities(intent, 0);
                // Starts the installer, after a 1000 ms vibration, only if some activity can
                // handle the intent; otherwise nothing happens.
                if (info.size() > 0) {
                    Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(1000);
                    mContext.startActivity(intent);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by back or outside touch; its only button runs
     * listener and closes it.
     */
    public static void showAlert(Context context, String title, String msg,
                                 DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", listener);
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.ic_launcher);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
