/*
 * Loads audio files from the media store through a cursor loader and collects them into a static
 * list that callers read after a finish callback. The constructor asks the scanner to index
 * external storage and starts loader id 2 on the activity's LoaderManager; onCreateLoader queries
 * fourteen MIME types, newest first. onLoadFinished turns rows for existing, non-empty, non-hidden
 * files into FileItems and then calls AudioOnLoadFinished, after which getFilesList holds the
 * result. onLoaderReset empties that list.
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

public class WxAudioLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    private FragmentActivity activity;
    private Context mContext;
    private File file;
    public HashSet<String> pathSet;
    private boolean hasFolderLoad = false;
    /**
     * Static, so every instance shares one list that outlives a recreated screen; getFilesList
     * hands out this same object, so each later load or reset changes what callers already hold.
     */
    private static ArrayList<FileItem> mAllLists = new ArrayList<>();
    // The columns that onCreateLoader selects, in its order. They are named here, not there: a
    // loader kept for a recreated screen hands its cursor to a new instance that never ran it.
    private String displayNameColumn = MediaStore.Audio.Media.DISPLAY_NAME;
    private String dataColumn = MediaStore.Audio.Media.DATA;
    private String sizeColumn = MediaStore.Audio.Media.SIZE;
    private String dateModifiedColumn = MediaStore.Audio.Media.DATE_MODIFIED;
    private String durationColumn = MediaStore.Audio.Media.DURATION;

    /**
     * Called at the end of each onLoadFinished that finds the cursor open or null.
     */
    public interface AudioFinishCallback {
        void AudioOnLoadFinished();
    }

    private AudioFinishCallback audioFinishCallback;

    public WxAudioLoader(FragmentActivity activity, Context context, AudioFinishCallback audioFinishCallback) {
        this.mContext = context;
        this.activity = activity;
        this.audioFinishCallback = audioFinishCallback;
        // Scans all of external storage asynchronously, so the first query may run before new
        // files are indexed.
        MediaScannerConnection.scanFile(
                mContext,
                new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()},
                null,
                null);
        hasFolderLoad = true;

        LoaderManager loaderManager = activity.getSupportLoaderManager();
        pathSet = new HashSet<>();
        // If a loader with id 2 already exists on this activity, it is reused and its last cursor
        // is delivered again instead of a new query.
        loaderManager.initLoader(2, null, this);
    }

    public static ArrayList<FileItem> getFilesList() {
        return mAllLists;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        Uri mAudioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // The projection order matches the column fields above.
        String[] mAudioProj = {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.DURATION};
        String[] mimeTypes =
                {
                        "audio/mpeg", "audio/mp3", "audio/x-mpeg-3", "audio/x-mpeg", "audio/x-mp3",
                        "audio/x-wav", "audio/wav", "audio/wave", "audio/x-pn-wav",
                        "audio/aac", "audio/quicktime", "audio/x-aac",
                        "audio/midi", "audio/x-midi"
                };

        // 每个 mime 类型对应一个占位符
        String selection =
                MediaStore.Audio.Media.MIME_TYPE + "= ? "
                        + " or "
                        + MediaStore.Audio.Media.MIME_TYPE + " = ? "
                        + " or "
                        + MediaStore.Audio.Media.MIME_TYPE + " = ? "
                        + " or "
                        + MediaStore.Audio.Media.MIME_TYPE + " = ? "
                        + " or "
                        + MediaStore.Audio.Media.MIME_TYPE + " = ? "
                        + " or "
                        + MediaStore.Audio.Media.MIME_TYPE + " = ? "
                        + " or "
                        + MediaStore.Audio.Media.MIME_TYPE + " = ? "
                        + " or "
                        + MediaStore.Audio.Media.MIME_TYPE + " = ? "
                        + " or "
                        + MediaStore.Audio.Media.MIME_TYPE + " = ? "
                        + " or "
                        + MediaStore.Audio.Media.MIME_TYPE + " = ? "
                        + " or "
                        + MediaStore.Audio.Media.MIME_TYPE + " = ? "
                        + " or "
                        + MediaStore.Audio.Media.MIME_TYPE + " = ? "
                        + " or "
                        + MediaStore.Audio.Media.MIME_TYPE + " = ? "
                        + " or "
                        + MediaStore.Audio.Media.MIME_TYPE + " = ? ";
        // The MIME strings bind to the placeholders in order, so only rows whose MIME_TYPE equals
        // one of them match; rows come newest modification first.
        return new CursorLoader(mContext, mAudioUri, mAudioProj, selection, mimeTypes, MediaStore.Audio.Media.DATE_MODIFIED + " desc");
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        // A closed cursor is left unread, and the callback is not called.
        if (cursor != null && cursor.isClosed()) {
            return;
        }
        if (cursor != null) {
            mAllLists.clear();
            // The loader owns the cursor and closes it; one handed again to a recreated screen is
            // read from its start.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(displayNameColumn)); //音频名
                String path = cursor.getString(cursor.getColumnIndex(dataColumn)); //音频路径
                long total_size = cursor.getLong(cursor.getColumnIndex(sizeColumn));
                long datemodified = cursor.getLong(cursor.getColumnIndex(dateModifiedColumn));//时间
                long duration = cursor.getLong(cursor.getColumnIndex(durationColumn));
                // Rows without a path are skipped before the name fallback, which needs one.
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                if (file.exists() && file.length() > 0) {
                    if (name == null) {
                        // A null display name falls back to the path's last segment.
                        name = path.substring(path.lastIndexOf("/") + 1, path.length());
                    }
                    if (!scannerFile(path)) {
                        continue;
                    } else {
                        // Hidden names starting with a dot are skipped.
                        if (name.startsWith(".")) {
                            continue;
                        }
                        FileItem fileItem = new FileItem();
                        if (EmptyUtil.isEmpty(name)) {
                            name = path.substring(path.lastIndexOf("/") + 1, path.length());
                        }
                        fileItem.setName(name);
                        fileItem.setFile(true);
                        fileItem.setType(0);
                        fileItem.setPath(path); //音频路径
                        fileItem.setFileSize(total_size); //总大小，不是剩余大小
                        // DURATION is in milliseconds, cut to whole seconds, e.g. 215000 ms gives
                        // 215 s, shown as 00:03:35.
                        fileItem.setTimelen(getTimeLen(duration / 1000));
                        // DATE_MODIFIED is in seconds; the item stores milliseconds.
                        long time = datemodified * 1000;
                        fileItem.setLastModifyTime(time);
                        fileItem.setData(true);
                        mAllLists.add(fileItem);
                    }
                }
            }
        }
        // Also runs with a null cursor, in which case the list keeps its earlier contents.
        audioFinishCallback.AudioOnLoadFinished();
    }

    private boolean scannerFile(String path) {
        if (null == path) {
            return false;
        }
        file = new File(path);
        if (file.exists() && file.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Formats epoch seconds as a day string with 年, 月 and 日 after the year, month and day fields.
     */
    private String getDate(long date) {
        long time = date * 1000;
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
        return sf.format(d);
    }

    /**
     * Same hh:mm:ss split as in the video list, e.g. 45 gives 00:00:45 and 600 gives 00:10:00.
     */
    public String getTimeLen(long totalSecond) {
        if (totalSecond <= 0) return "00:00:00";
        long second = 0;
        long minute = 0;
        long hour = 0;
        if (totalSecond < 60) { // 秒
            second = totalSecond;
            return String.format(Locale.getDefault(), "00:00:%02d", second);
        }
        if (totalSecond < 3600) {
            second = totalSecond % 60;
            minute = totalSecond / 60;
            return String.format(Locale.getDefault(), "00:%02d:%02d", minute, second);
        }
        second = totalSecond % 60;
        minute = totalSecond % 3600 / 60;
        hour = totalSecond / 3600;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
    }


    @Override
    public void onLoaderReset(Loader loader) {
        // The static list outlives this loader: a reset empties it for the next loader to refill.
        mAllLists.clear();
    }
}
