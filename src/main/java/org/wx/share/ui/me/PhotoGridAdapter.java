/*
 * Shows a grid of FileItem images in a RecyclerView, optionally preceded by one camera cell at
 * position 0. When showCamera is true, positions are shifted by one. getItemCount adds the extra
 * cell, getItemViewType marks position 0 as the camera, and getItem subtracts one before indexing
 * mImages. Clicks are reported through ItemCallback: the camera cell calls cameraClick, and an
 * image cell calls itemClick with its adapter position, read back from the tag set during binding.
 */
package org.wx.share.ui.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import org.wx.share.R;
import org.wx.share.ui.filepick.FileItem;

public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_NORMAL = 1;
    private int mediaType;
    private Context mContext;
    private boolean showCamera = true;
    private ItemCallback itemCallback;
    private List<FileItem> mImages = new ArrayList<>();
    private List<FileItem> mSelectedImages = new ArrayList<>();

    public PhotoGridAdapter(Context context, boolean showCamera, ItemCallback itemCallback) {
        this.mContext = context;
        this.showCamera = showCamera;
        this.itemCallback = itemCallback;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Clears the selection first. A non-empty list is kept as the data itself rather than a copy,
     * so the caller's later edits to it appear after the next refresh. Null or empty input empties
     * the current list instead, and then every cell is redrawn.
     */
    public void setData(List<FileItem> resp) {
        mSelectedImages.clear();
        if (resp != null && resp.size() > 0) {
            mImages = resp;
        } else {
            mImages.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 返回数据源中对应位置的对象；显示相机项时，位置0返回null
     */
    public FileItem getItem(int position) {
        if (showCamera) {
            if (position == 0) {
                return null;
            }
            // Example: with the camera shown, position 3 maps to mImages index 2.
            return mImages.get(position - 1);
        } else {
            return mImages.get(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (showCamera && position == 0) {
            return TYPE_CAMERA;
        } else {
            return TYPE_NORMAL;
        }
    }


    @Override
    public int getItemCount() {
        // Example: five images with the camera shown give six cells.
        return showCamera ? mImages.size() + 1 : mImages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_CAMERA:
                return new CameraHolder(LayoutInflater.from(mContext).inflate(R.layout.item_person_camera, parent, false));
            case TYPE_NORMAL:
                return new ImageHolder(LayoutInflater.from(mContext).inflate(R.layout.item_person_photo, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        if (viewType == TYPE_CAMERA) {
            CameraHolder mCameraHolder = (CameraHolder) holder;
        } else if (viewType == TYPE_NORMAL) {
            ImageHolder mImageHolder = (ImageHolder) holder;
            // The position is stored as the tag because ImageHolder's listener is set once, when
            // the holder is created. Rebinding a recycled holder overwrites the tag, so the
            // listener always reports the cell's current position.
            mImageHolder.itemView.setTag(position);

            FileItem mImageItem = getItem(position);
            // Images are cropped to fill the cell, and the placeholder colour is shown both while
            // loading and on error. DATA caching writes the fetched source bytes to disk rather
            // than resized results.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.color.color_placeholder_bg)
                    .error(R.color.color_placeholder_bg)
                    .centerCrop();

            Glide.with(mContext).load(mImageItem.getPath())
                    .apply(options)
                    .into(mImageHolder.image);
        }

    }


    class CameraHolder extends RecyclerView.ViewHolder {

        ImageView iv_camera;

        CameraHolder(View itemView) {
            super(itemView);
            iv_camera = itemView.findViewById(R.id.iv_camera);
            itemView.setOnClickListener(v -> {
                if (itemCallback != null) {
                    itemCallback.cameraClick();
                }
            });
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            itemView.setOnClickListener(v -> {
                // The tag holds the adapter position written in onBindViewHolder. With the camera
                // shown, it is one higher than the mImages index, and getItem(position) converts
                // it back.
                int position = Integer.parseInt(v.getTag().toString());
                if (itemCallback != null) {
                    itemCallback.itemClick(position);
                }
            });
        }
    }


    public interface ItemCallback {
        void cameraClick();

        void itemClick(int position);
    }
}
