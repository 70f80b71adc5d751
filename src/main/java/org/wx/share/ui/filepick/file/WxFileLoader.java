/*
 * Queries the media store for document files, turns the rows into a list of file items grouped
 * under day titles, and tells the caller when the list is ready. The constructor asks the media
 * scanner to scan external storage and starts the loader, so the callbacks below run later through
 * LoaderManager. onLoadFinished rebuilds mFileList in place and then calls FileOnLoadFinished, and
 * the caller reads the same list through getFileGroupList.
 */
package org.wx.share.ui.filepick.file;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.wx.share.ui.filepick.FileItem;
import org.wx.share.utils.EmptyUtil;

public class WxFileLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    private Context mContext;
    private FileFinishCallback fileFinishCallback;
    private ArrayList<FileItem> mFileList = new ArrayList<>();
    private FragmentActivity activity;
    // The columns that onCreateLoader selects, in its order. They are named here, not there: a
    // loader kept for a recreated screen hands its cursor to a new instance that never ran it.
    private String displayNameColumn = MediaStore.Files.FileColumns.DISPLAY_NAME;
    private String dataColumn = MediaStore.Files.FileColumns.DATA;
    private String sizeColumn = MediaStore.Files.FileColumns.SIZE;
    private String dateModifiedColumn = MediaStore.Files.FileColumns.DATE_MODIFIED;

    public WxFileLoader(FragmentActivity activity, Context context, FileFinishCallback fileFinishCallback) {
        this.mContext = context;
        this.activity = activity;
        this.fileFinishCallback = fileFinishCallback;
        // The scan request is asynchronous and this load does not wait for it, so newly indexed
        // files may appear only on a later load.
        MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()},
                null, null);

        LoaderManager loaderManager = activity.getSupportLoaderManager();
        // initLoader reuses an existing loader with id 4, and its last result, if one exists, so
        // the same id must not be used for another loader in this activity.
        loaderManager.initLoader(4, null, this);
    }

    public ArrayList<FileItem> getFileGroupList() {
        return mFileList;
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        String[] selectFiles = {
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
        };

        String[] mimes = {
                "text/plain",
                "application/msword",
                "application/pdf",
                "application/vnd.ms-powerpoint",
                "application/vnd.ms-excel",
                "application/vnd.ms-works",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        };

        // Nine placeholders, one per entry of mimes, in the same order; adding a type means
        // changing both.
        final String MEDIA_TYPE_SELECTION = "mime_type= ?  or mime_type = ?  or mime_type = ?  or mime_type = ?  or mime_type = ?  or mime_type = ?  or mime_type = ?  or mime_type = ?  or mime_type = ? ";
        // Newest first, which the day grouping below relies on to keep each day's files together.
        CursorLoader cursorLoader = new CursorLoader(mContext,
                MediaStore.Files.getContentUri("external"),
                selectFiles,
                MEDIA_TYPE_SELECTION,
                mimes,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Cursor cursor) {
        // A closed cursor is ignored without calling back; a null cursor skips parsing but still
        // calls back with the list unchanged.
        if(cursor != null && cursor.isClosed()) {
            return;
        }

        if (cursor != null) {

            mFileList.clear();
            // The loader owns the cursor and closes it; one handed again to a recreated screen is
            // read from its start.
            cursor.moveToPosition(-1);

            // Starting at 0 compares the first row with the epoch day, so the first file gets a
            // title unless it was modified on that same day.
            long currentDate = 0;
            while (cursor.moveToNext()) {
                String displayName = cursor.getString(cursor.getColumnIndex(displayNameColumn));
                String path = cursor.getString(cursor.getColumnIndex(dataColumn));
                long fileSize = cursor.getLong(cursor.getColumnIndex(sizeColumn));
                long date = cursor.getLong(cursor.getColumnIndex(dateModifiedColumn));

                // Rows without a path, or for a missing or empty file, are skipped.
                if(path == null) {
                    continue;
                }
                File file = new File(path);
                if(!file.exists()) {
                    continue;
                }else if(file.length() <= 0) {
                    continue;
                }

                if (displayName == null) {
                    // Falls back to the last path segment: "/sdcard/Download/a.pdf" gives "a.pdf";
                    // a path without a slash is used whole, since lastIndexOf returns -1.
                    displayName = path.substring(path.lastIndexOf("/") + 1, path.length());
                }

                // Names starting with a dot are hidden files and are left out.
                if(!scannerFile(path) || displayName.startsWith(".")) {
                    continue;
                }

                // Insert a date title item whenever the modification day changes
                if(!getDate(currentDate).equals(getDate(date))) {
                    FileItem item = new FileItem();
                    // The media store gives seconds and items hold milliseconds, so a date of
                    // 1700000000 becomes 1700000000000.
                    item.setLastModifyTime(date * 1000L);
                    item.setType(1);
                    item.setTitle(item.getDate());
                    mFileList.add(item);
                    // Only title rows advance currentDate, which is enough because the descending
                    // order delivers the files of one day together.
                    currentDate = date;
                }

                FileItem fileItem = new FileItem();
                if(EmptyUtil.isEmpty(displayName)) {
                    displayName = path.substring(path.lastIndexOf("/") + 1, path.length());
                }
                fileItem.setName(displayName);
                fileItem.setFile(true);
                fileItem.setType(0);
                fileItem.setPath(path);
                fileItem.setFileSize(fileSize);
                fileItem.setLastModifyTime(date * 1000L);
                fileItem.setData(true);
                mFileList.add(fileItem);
            }
        }
        fileFinishCallback.FileOnLoadFinished();
    }

    public boolean scannerFile(String path) {
        File file = new File(path);
        if(!file.exists()) {
            return false;
        }else if(file.length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Formats a seconds value as a day string in the device's default time zone, so grouping
     * follows local days.
     */
    private String getDate(long date) {
        long modifyTime = date * 1000L;
        String DateFormat = "yyyy年MM月dd日";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateFormat);
        String mDate = simpleDateFormat.format(new Date(modifyTime));
        return mDate;
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        // clear empties the list for anyone holding the same reference, and the field is then
        // dropped, so getFileGroupList returns null afterwards.
        mFileList.clear();
        mFileList = null;
    }

    public interface FileFinishCallback {
        void FileOnLoadFinished();
    }

}
