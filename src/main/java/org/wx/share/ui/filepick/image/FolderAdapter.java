/*
 * Backs the folder popup with the FolderItem list given to setData, plus a leading row that totals
 * all folders. The selected row shows an indicator. setSelectIndex redraws and tells the listener,
 * while getItem and getView map each row to a folder.
 */
package org.wx.share.ui.filepick.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import org.wx.share.R;

/**
 * Rows of the folder popup. Row 0 is "all photos" (getItem gives null there); row i is folder
 * i - 1.
 */
public class FolderAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds its own copy of the folder references, so later changes to the caller's list do not
     * show until setData is called again.
     */
    private List<FolderItem> mFolders = new ArrayList<>();
    /**
     * Row index, not folder index: 0 is the all-photos row.
     */
    private int mSelectIndex = 0;
    private int mediaType;
    private OnFolderChangeListener onFolderChangeListener;

    public interface OnFolderChangeListener {
        void onFolderChange(View view, int position);
    }

    public FolderAdapter(Context context) {
        this.mContext = context;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setOnFolderChangeListener(OnFolderChangeListener onFolderChangeListener) {
        this.onFolderChangeListener = onFolderChangeListener;
    }

    public void setData(List<FolderItem> folders) {
        // A null argument leaves the adapter empty, so the popup has no rows.
        mFolders.clear();
        if (folders != null) {
            mFolders.addAll(folders);
        }
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    public void setSelectIndex(int index) {
        // Picking the current row again neither redraws nor calls the listener.
        if (mSelectIndex == index) {
            return;
        }
        mSelectIndex = index;
        notifyDataSetChanged();
        if (onFolderChangeListener != null) {
            // The view is null because the change is not tied to a clicked row.
            onFolderChangeListener.onFolderChange(null, index);
        }
    }

    @Override
    public int getCount() {
        // Three folders give four rows. With no folders even the all-photos row is left out, so
        // getView never reads mFolders.get(0) on an empty list.
        return mFolders.isEmpty() ? 0 : mFolders.size() + 1;
    }

    @Override
    public FolderItem getItem(int position) {
        // Row 2 maps to the folder at index 1.
        return position == 0 ? null : mFolders.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_folder, parent, false);
        }
        ImageView ivCover = convertView.findViewById(R.id.iv_cover);
        TextView tvName = convertView.findViewById(R.id.tv_name);
        TextView tvSize = convertView.findViewById(R.id.tv_size);
        ImageView ivIndicator = convertView.findViewById(R.id.iv_indicator);

        String cover = null;
        if (position == 0) {
            // Folders of 3 and 5 pictures give a total of 8.
            int total = 0;
            for (FolderItem folder : mFolders) {
                total += folder.images.size();
            }
            tvName.setText(mContext.getString(R.string.quanbuzhaopian));
            tvSize.setText(String.valueOf(total));
            // When the data comes from WxImageLoader, the first folder holds the newest picture,
            // so that picture covers the all-photos row.
            cover = mFolders.get(0).images.isEmpty() ? null : mFolders.get(0).images.get(0).getPath();
        } else {
            FolderItem folder = getItem(position);
            tvName.setText(folder.name);
            tvSize.setText(String.valueOf(folder.images.size()));
            if (!folder.images.isEmpty()) {
                cover = folder.images.get(0).getPath();
            }
        }
        // INVISIBLE rather than GONE keeps the row layout the same whether or not it is selected.
        ivIndicator.setVisibility(position == mSelectIndex ? View.VISIBLE : View.INVISIBLE);

        // DATA caches the source file. The placeholder colour stands in while loading and when a
        // cover can't be loaded.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.color.color_placeholder_bg)
                .error(R.color.color_placeholder_bg)
                .centerCrop();
        Glide.with(mContext).load(cover).apply(options).into(ivCover);
        return convertView;
    }
}
