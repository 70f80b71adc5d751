/*
 * Pages through a list of pictures, one full-screen ImageView per page loaded with Glide. The
 * pager calls instantiateItem to add a page and destroyItem to remove it. A tap is sent to the
 * listener as fractions of the page's size.
 */
package org.wx.share.ui.filepick.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.wx.share.R;
import org.wx.share.ui.filepick.FileItem;

/**
 * One full-screen picture per page of the preview.
 */
public class ImagePageAdapter extends PagerAdapter {

    private Activity mActivity;
    /**
     * Held by reference; getCount reads its size each time, so changes to the list need
     * notifyDataSetChanged.
     */
    private ArrayList<FileItem> images;
    private PhotoViewClickListener listener;

    public interface PhotoViewClickListener {
        /**
         * x and y are the tap position as fractions of the page's width and height.
         */
        void OnPhotoTapListener(View view, float x, float y);
    }

    public ImagePageAdapter(Activity activity, ArrayList<FileItem> images) {
        this.mActivity = activity;
        this.images = images;
    }

    public void setPhotoViewClickListener(PhotoViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return images == null ? 0 : images.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(mActivity);
        // FIT_CENTER shows the whole picture inside the page without cropping.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.color.color_placeholder_bg)
                .error(R.color.color_placeholder_bg);
        Glide.with(mActivity).load(images.get(position).getPath()).apply(options).into(imageView);
        // A swipe is taken over by the pager (this view then gets CANCEL), so only a tap reaches UP.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The zero-size check avoids dividing by zero. A tap at (540, 960) on a 1080 ×
                // 1920 page gives (0.5, 0.5).
                if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null
                        && v.getWidth() > 0 && v.getHeight() > 0) {
                    listener.OnPhotoTapListener(v, event.getX() / v.getWidth(), event.getY() / v.getHeight());
                }
                // Returning true for every event keeps the gesture coming to this view, so it can
                // see UP.
                return true;
            }
        });
        // Filled to the page size, so the fractions above cover the whole page.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so the key and the view are the same
        // object.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
