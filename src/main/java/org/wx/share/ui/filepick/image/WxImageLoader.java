/*
 * Loads every picture on external storage through a CursorLoader, newest first, and groups them by
 * parent directory. Rows that are missing, empty or hidden are dropped. The constructor starts the
 * loader; onLoadFinished fills mFolderList and then calls the callback, and getFolderList returns
 * that same list.
 */
package org.wx.share.ui.filepick.image;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.wx.share.ui.filepick.FileItem;
import org.wx.share.utils.EmptyUtil;

/**
 * Loads the pictures of external storage through a CursorLoader and groups them by directory.
 */
public class WxImageLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    private Context mContext;
    private ImageFinishCallback imageFinishCallback;
    /**
     * Always the same instance, cleared and refilled on each load, so callers holding it see new
     * results.
     */
    private ArrayList<FolderItem> mFolderList = new ArrayList<>();

    public interface ImageFinishCallback {
        void imageOnLoadFinished();
    }

    /**
     * The activity supplies the loader manager that runs the query; the context builds the
     * CursorLoader.
     */
    public WxImageLoader(FragmentActivity activity, Context context, ImageFinishCallback imageFinishCallback) {
        this.mContext = context;
        this.imageFinishCallback = imageFinishCallback;
        // Id 3 keeps this loader apart from the video (1), audio (2) and document (4) loaders.
        activity.getSupportLoaderManager().initLoader(3, null, this);
    }

    /**
     * Folders in the order of their newest picture.
     */
    public ArrayList<FolderItem> getFolderList() {
        return mFolderList;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Column indexes are looked up by name below, so the order of this projection does not
        // matter.
        String[] projection = {
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED,
        };
        // No selection, so all images are returned, sorted newest first.
        return new CursorLoader(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // The cursor is closed once read, so a second delivery of the same cursor (the loader
        // restarting with the activity) is ignored and the folders are built once.
        if (cursor != null && cursor.isClosed()) {
            return;
        }
        // A null cursor leaves the previous folders in place, but the callback still runs.
        if (cursor != null) {
            LinkedHashMap<String, FolderItem> folders = new LinkedHashMap<>();
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                long date = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                // Rows with no path, and files that are gone or zero bytes, are skipped.
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists() || file.length() <= 0) {
                    continue;
                }
                // An empty display name falls back to the file's own name.
                if (EmptyUtil.isEmpty(name)) {
                    name = file.getName();
                }
                // Names starting with a dot are hidden files and are left out.
                if (name.startsWith(".")) {
                    continue;
                }
                FileItem image = new FileItem();
                image.setName(name);
                image.setPath(path);
                image.setFile(true);
                image.setType(0);
                image.setFileSize(size);
                // DATE_MODIFIED is in seconds.
                image.setLastModifyTime(date * 1000L);
                image.setData(true);

                File dir = file.getParentFile();
                // A path with no parent directory is filed under "/".
                String dirPath = dir == null ? "/" : dir.getAbsolutePath();
                FolderItem folder = folders.get(dirPath);
                // LinkedHashMap keeps the order in which folders first appear. Cursor rows a/1
                // (newest), b/2, a/3 give [a: 1, 3; b: 2].
                if (folder == null) {
                    folder = new FolderItem(dir == null ? "/" : dir.getName(), dirPath);
                    folders.put(dirPath, folder);
                }
                folder.images.add(image);
            }
            cursor.close();
            mFolderList.clear();
            mFolderList.addAll(folders.values());
        }
        // Runs whether or not a cursor was delivered.
        imageFinishCallback.imageOnLoadFinished();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }
}
