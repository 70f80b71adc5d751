/*
 * RecyclerView adapter that shows a grid of FileItem thumbnails, each with a checkbox and an
 * upload marker; mImages is the displayed list and mSelectedImages the current selection. Taps are
 * not applied here: an image tap goes to ItemCallback.itemClick, a checkbox tap goes to
 * CheckCallback.itemCheck, and the selection changes only through select, setPreviewData,
 * setPreviewUploadData, setDefaultSelected, setNoSelect, setUploadOK and setData. A FileItem's
 * check flag marks it as uploaded and controls the upload icon. setUploadOK sets that flag for the
 * selected items and then empties the selection.
 */
package org.wx.share.ui.filepick.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import org.wx.share.R;
import org.wx.share.ui.filepick.FileItem;

public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_NORMAL = 1;
    /**
     * Selection cap: once 9 items are selected, unselected cells are masked during binding, and
     * the check handler reverts any new check.
     */
    private static final int MAX_IMAGS = 9;

    private Context mContext;
    private List<FileItem> mImages = new ArrayList<>();
    /**
     * Membership is tested with contains, which relies on FileItem.equals, in select and during
     * binding, but with case-insensitive path comparison in setUploadOK and getImageByPath.
     */
    private List<FileItem> mSelectedImages = new ArrayList<>();
    private boolean showSelectIndicator = true;

    private int mediaType;

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void showSelectIndicator(boolean showSelectIndicator) {
        this.showSelectIndicator = showSelectIndicator;
    }

    private ItemCallback itemCallback;
    private CheckCallback checkCallback;

    public ImageGridAdapter(Context mContext, ItemCallback itemCallback, CheckCallback checkCallback) {
        this.mContext = mContext;
        this.itemCallback = itemCallback;
        this.checkCallback = checkCallback;
    }


    /**
     * Toggles the item at position in or out of the selection without refreshing any views, so
     * checkboxes and masks redraw only after a later notify call such as changeBg.
     */
    public void select(int position) {
        if (mSelectedImages.contains(getItem(position)))
            mSelectedImages.remove(getItem(position));
        else
            mSelectedImages.add(getItem(position));
    }

    public void changeBg() {
        notifyDataSetChanged();
    }

    public void setNoSelect() {
        mSelectedImages.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置为上传成功
     */
    public void setUploadOK() {
        // For each selected item that is also in mImages, every displayed item whose path matches
        // it ignoring case gets its upload flag set. For example, a selected "/a/B.jpg" marks both
        // "/a/B.jpg" and "/a/b.jpg" if both are shown.
        for (FileItem selectedImage : mSelectedImages) {
            if (mImages.contains(selectedImage)) {
                for (FileItem image : mImages) {
                    if (image.getPath().equalsIgnoreCase(selectedImage.getPath())){
                        image.setCheck(true);
                    }
                }
            }
        }

        // Uploaded items keep their upload icon but lose their checkbox once the selection is
        // emptied here.
        mSelectedImages.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the preview's selection in, then marks those items as uploaded; setUploadOK leaves
     * the selection empty afterwards.
     */
    public void setPreviewUploadData(List<FileItem> selectList) {
        mSelectedImages.clear();
        mSelectedImages.addAll(selectList);
        setUploadOK();
    }

    public void setPreviewData(List<FileItem> selectList) {
        mSelectedImages.clear();
        mSelectedImages.addAll(selectList);
        notifyDataSetChanged();
    }


    /**
     * Adds to the current selection without clearing it first. Paths with no displayed item are
     * skipped, and the grid refreshes only if the selection ends up non-empty.
     */
    public void setDefaultSelected(ArrayList<String> defaultSelected) {
        for (String path : defaultSelected) {
            FileItem image = getImageByPath(path);
            if (image != null) {
                mSelectedImages.add(image);
            }
        }
        if (mSelectedImages.size() > 0) {
            notifyDataSetChanged();
        }
    }

    private FileItem getImageByPath(String path) {
        if (mImages != null && mImages.size() > 0) {
            for (FileItem image : mImages) {
                if (image.getPath().equalsIgnoreCase(path)) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * Clears the selection. A non-empty list is held by reference, while null or empty input
     * empties whatever list was last stored in mImages, which may be a list a caller passed in
     * earlier.
     */
    public void setData(List<FileItem> images) {
        mSelectedImages.clear();

        if (images != null && images.size() > 0) {
            mImages = images;
        } else {
            mImages.clear();
        }
        notifyDataSetChanged();
    }

    public FileItem getItem(int i) {
        return mImages.get(i);
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses the same type, and the unchecked cast to ImageHolder in
        // onBindViewHolder depends on that.
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ImageHolder(LayoutInflater.from(mContext).inflate(R.layout.item_image_show, viewGroup, false));
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;
        CheckBox checkBox;
        ImageView ivupload;
        View mask;
        View checkView;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            ivupload = itemView.findViewById(R.id.iv_upload);
            checkBox = itemView.findViewById(R.id.checkbox);
            mask = itemView.findViewById(R.id.mask);
            checkView = itemView.findViewById(R.id.checkView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        getItemViewType(position);
        final ImageHolder imageHolder = (ImageHolder) holder;
        // The tag records the position the view was last bound to.
        imageHolder.itemView.setTag(position);

        final FileItem fileItem = getItem(position);

        // The listener captures position and fileItem from this bind. It flips the checkbox first;
        // if that leaves it checked while 9 or more are already selected, it reverts the flip and
        // skips the callback. Example: with 9 selected, tapping an unselected cell flips it to
        // checked, 9 >= 9, so it is reverted. Tapping a selected cell unchecks it and reaches
        // itemCheck.
        imageHolder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageHolder.checkBox.setChecked(!imageHolder.checkBox.isChecked());
                if (imageHolder.checkBox.isChecked() && mSelectedImages.size() >= MAX_IMAGS) {
                    imageHolder.checkBox.setChecked(false);
                    return;
                } else {
                    if (checkCallback != null)
                        checkCallback.itemCheck(fileItem, position);
                }
            }
        });

        // Masks appear only when the selection size is exactly 9, and only on unselected cells.
        // Below the cap every mask is hidden.
        if (mSelectedImages.size() == MAX_IMAGS) {
            if (!mSelectedImages.contains(fileItem)) {
                imageHolder.checkBox.setChecked(false);
                imageHolder.mask.setVisibility(View.VISIBLE);
            } else {
                imageHolder.checkBox.setChecked(true);
                imageHolder.mask.setVisibility(View.GONE);
            }
        } else {
            if (mSelectedImages.contains(fileItem)) {
                imageHolder.checkBox.setChecked(true);
            } else {
                imageHolder.checkBox.setChecked(false);
            }
            imageHolder.mask.setVisibility(View.GONE);
        }

        imageHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemCallback != null)
                    itemCallback.itemClick(position);
            }
        });

        /** 已经上传**/
        if (fileItem.isCheck()) {
            imageHolder.ivupload.setVisibility(View.VISIBLE);
        } else {
            imageHolder.ivupload.setVisibility(View.GONE);
        }

        // DATA caches the original file bytes rather than the resized result. The placeholder and
        // error images use the same color, and centerCrop fills the square cell.
        final RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.color.color_placeholder_bg)
                .error(R.color.color_placeholder_bg)
                .centerCrop();
        Glide.with(mContext).load(fileItem.getPath())
                .apply(options)
                .into(imageHolder.image);
    }


    /**
     * Receives the adapter position of the tapped image.
     */
    public static interface ItemCallback {
        void itemClick(int position);
    }

    /**
     * Receives the tapped item and its position at bind time; the receiver decides whether to
     * change the selection.
     */
    public static interface CheckCallback {
        void itemCheck(FileItem image, int position);
    }
}
