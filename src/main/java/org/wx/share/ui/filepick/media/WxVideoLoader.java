/*
 * Queries the device media store for videos, newest first, and rebuilds one shared static list of
 * FileItem entries from the result. Before each run of videos from the same day it inserts a date
 * header item. The constructor starts the loader through the activity's LoaderManager, and
 * onCreateLoader builds the query. onLoadFinished turns each row into items and then signals the
 * caller through VideoFinishCallback. Because the list is static, every instance and every
 * getFilesList caller see the same contents, and a loader reset empties it.
 */
package org.wx.share.ui.filepick.media;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.wx.share.ui.filepick.FileItem;
import org.wx.share.utils.EmptyUtil;

public class WxVideoLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Shared by all instances; each finished load clears and refills it, so readers should fetch
     * it after the callback fires.
     */
    private static ArrayList<FileItem> mAllLists = new ArrayList<>();
    private Context mContext;
    private FragmentActivity activity;
    private VideoFinishCallback videoFinishCallback;

    public WxVideoLoader(FragmentActivity activity, Context context, VideoFinishCallback videoFinishCallback) {
        this.mContext = context;
        this.activity = activity;
        this.videoFinishCallback = videoFinishCallback;
        // Asks the system to scan the external storage root so new videos can reach the media
        // store; the scan runs asynchronously and is not awaited, so files it finds may only
        // appear in a later load.
        MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()}, null, null);
        hasFolderLoad = false;

        // 加载所有数据
        LoaderManager loaderManager = activity.getSupportLoaderManager();
        pathSet = new HashSet<>();
        // If a loader with id 1 already exists in this activity's manager, it is reused rather
        // than recreated, and a cursor it already holds can be delivered to this instance.
        loaderManager.initLoader(1, null, this);
    }


    /**
     * Fired once per delivered result after the list is rebuilt, including when the cursor is
     * null; it is not fired when the delivered cursor is already closed.
     */
    public static interface VideoFinishCallback {
        void VideoOnLoadFinished();
    }

    private boolean hasFolderLoad = false;
    // The columns that onCreateLoader selects, in its order. They are named here, not there: a
    // loader kept for a recreated screen hands its cursor to a new instance that never ran it.
    private String displayNameColumn = MediaStore.Video.Media.DISPLAY_NAME,
            dataColumn = MediaStore.Video.Media.DATA,
            sizeColumn = MediaStore.Video.Media.SIZE,
            dateModifiedColumn = MediaStore.Video.Media.DATE_MODIFIED,
            durationColumn = MediaStore.Video.Media.DURATION;

    public HashSet<String> pathSet;

    /**
     * Returns the shared list itself, not a copy, so later loads change what callers hold.
     */
    public static ArrayList<FileItem> getFilesList() {
        return mAllLists;
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] mVideoProj = {
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DURATION,
        };
        // A null selection returns every video row; the descending modification-time order is what
        // lets onLoadFinished group days by comparing each row only with the latest header.
        return new CursorLoader(mContext, mVideoUri, mVideoProj, null, null,
                MediaStore.Video.Media.DATE_MODIFIED + " desc");
    }

    private File file;

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        // A closed cursor is dropped without touching the list or calling back.
        if (cursor != null && cursor.isClosed()) {
            return;
        }
        if (cursor != null) {
            mAllLists.clear();
            // The loader owns the cursor and closes it; one handed again to a recreated screen is
            // read from its start.
            cursor.moveToPosition(-1);
            // Modification time, in seconds, of the row that produced the latest header.
            long date = 0;
            while (cursor.moveToNext()) {
                String ftitle = cursor.getString(cursor
                        .getColumnIndex(displayNameColumn));
                String path = cursor.getString(cursor
                        .getColumnIndex(dataColumn));
                long fsize = cursor.getLong(cursor.getColumnIndex(sizeColumn));
                long modify = cursor.getLong(cursor.getColumnIndex(dateModifiedColumn));
                long times = cursor.getLong(cursor.getColumnIndex(durationColumn));
                if (path == null) {
                    continue;
                }
                File tmp = new File(path);

                // Rows whose file is gone from disk or empty are skipped, since the store can list
                // files that no longer exist.
                if (tmp.exists() && tmp.length() > 0) {
                    if (ftitle == null) {
                        // Falls back to the last path segment, for example
                        // "/sdcard/Movies/clip.mp4" gives "clip.mp4".
                        ftitle = path.substring(path.lastIndexOf("/") + 1, path
                                .length());
                    }
                    // Names starting with a dot are hidden files and are left out.
                    if (scannerFile(path) && !ftitle.startsWith(".")) {
                        // Days are compared as formatted strings, so two rows seconds apart but on
                        // either side of local midnight get separate headers.
                        if (!getDate(date).equals(getDate(modify))) {
                            // 添加日期标题
                            FileItem fileInfo = new FileItem();
                            // The store gives seconds and FileItem takes milliseconds, so 1000
                            // becomes 1000000.
                            fileInfo.setLastModifyTime(modify * 1000L);
                            fileInfo.setType(1);
                            fileInfo.setTitle(fileInfo.getDate());
                            mAllLists.add(fileInfo);
                            date = modify;
                        }

                        //加入文件
                        FileItem fInfo = new FileItem();
                        if (EmptyUtil.isEmpty(ftitle)) {
                            fInfo.setName(path.substring(path.lastIndexOf("/") + 1, path.length()));
                        } else {
                            fInfo.setName(ftitle);
                        }
                        fInfo.setFile(true);
                        fInfo.setType(0);
                        fInfo.setPath(path);
                        fInfo.setFileSize(fsize);
                        // The duration column is in milliseconds; integer division drops the
                        // remainder, so 3725400 becomes 3725 seconds and then "01:02:05".
                        fInfo.setTimelen(getTimeLen(times / 1000));
                        fInfo.setLastModifyTime(modify * 1000L);
                        fInfo.setData(true);
                        mAllLists.add(fInfo);
                    }
                }
            }
        }
        videoFinishCallback.VideoOnLoadFinished();
    }

    /**
     * 判断文件是否能被选择、排除0 size的文件
     */
    private boolean scannerFile(String filepath) {

        if (filepath == null) {
            return false;
        }
        // Also stores the File in the instance field, which is overwritten on every call.
        file = new File(filepath);
        if (!file.exists()) {
            return false;
        }
        if (file.length() <= 0) {
            return false;
        }

        return true;
    }

    private String getDate(long date) {
        // Uses the default time zone, so the day boundary follows the device setting.
        java.text.DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(date * 1000));
    }

    /**
     * Turns whole seconds into HH:MM:SS; hours are not capped, so 360000 seconds gives
     * "100:00:00".
     */
    public String getTimeLen(long time) {
        if (time <= 0L)
            return "00:00:00";
        if (time < 60L)
            return String.format(Locale.getDefault(), "00:00:%02d", time % 60L);
        if (time < 3600L)
            return String.format(Locale.getDefault(), "00:%02d:%02d", time / 60L, time % 60L);
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", time / 3600L, time % 3600L / 60L, time % 60L);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Empties the shared list when the loader's data is released, which every instance sees.
        mAllLists.clear();
    }
}
