/*
 * Feeds a RecyclerView from a list of FileItem that mixes section-title rows (type 1) with video
 * rows. getItemViewType picks the layout per row, and onCreateViewHolder inflates it.
 * onBindItemHolder fills it: title rows get text only, while video rows get a Glide thumbnail,
 * duration, size and a send button. Pressing the send button darkens its text, and clicking it
 * passes the item and position to the registered listener. The adapter keeps the caller's list
 * itself rather than a copy. The listener is attached only to rows bound after
 * setOnItemClickListener is called.
 */
package org.wx.share.ui.filepick.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import org.wx.share.R;
import org.wx.share.ui.filepick.FileItem;
import org.wx.share.utils.Utils;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    /**
     * Null until the first onCreateViewHolder, which takes it from the parent; the Activity passed
     * to the constructor is not stored.
     */
    private Context mContext;
    private ArrayList<FileItem> mFileList;

    private static final int TYPE_CONTENT = 0; // 内容数据
    private static final int TYPE_TITLE = 1; // 分类标题

    private int screenWidth;
    private int screenHeight;

    private OnItemClickListener listener;

    /**
     * ctx is used only to read the screen size into screenWidth and screenHeight.
     */
    public VideoAdapter(Activity ctx, ArrayList<FileItem> lst){
        mFileList = lst;

        DisplayMetrics display = Utils.getScreenPix(ctx);
        screenWidth = display.widthPixels;
        screenHeight = display.heightPixels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(mContext == null){
            mContext = parent.getContext();
        }
        View view;
        if (viewType == TYPE_TITLE) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_video_title, parent, false);
            // Focusability is set on the RecyclerView itself, so it reflects whichever row type
            // was inflated last.
            parent.setFocusable(false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_video_content, parent, false);
            parent.setFocusable(true);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind. A non-empty list goes to the payload
        // overload, whose body is empty, so the row is left unchanged.
        if(payloads.isEmpty()){
            onBindViewHolder(holder, position);
        }else{
            onBindItemHolder(holder, position, payloads);
        }
    }

    private void onBindItemHolder(ViewHolder holder, int position, List<Object> payloads) {
    }

    private void onBindItemHolder(ViewHolder holder, int position) {
        // Title rows read only tv_title and return before any of the video-row lookups.
        if (holder.getItemViewType() == TYPE_TITLE) {
            TextView tvTitle = holder.itemView.findViewById(R.id.tv_title);
            String name = mFileList.get(position).getTitle();
            tvTitle.setText(name);
            return;
        }

        FileItem fileInfo = mFileList.get(position);
        // DATA caches the decoded source rather than transformed output. The placeholder colour
        // covers both loading and failure, and centerCrop fills the thumbnail view.
        RequestOptions requestOptions =new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.color.color_placeholder_bg)
                .error(R.color.color_placeholder_bg)
                .centerCrop();
        // The local file path is loaded as a bitmap into the row's image view.
        Glide.with(mContext)
                .asBitmap()
                .load(fileInfo.getPath())
                .apply(requestOptions)
                .into(holder.mIvVideo);

        holder.mTvTime.setText(fileInfo.getTimelen());
        // Returning false lets the touch continue to the click listener. The text turns cccccc on
        // press and back to white on release or cancel.
        holder.mBtnSend.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int action = event.getAction();
                    switch (action & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            holder.mBtnSend.setTextColor(mContext.getResources().getColor(R.color.color_cccccc));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            holder.mBtnSend.setTextColor(mContext.getResources().getColor(R.color.white));
                            break;
                    }
                    return false;
                }
            });
        // fileInfo.getFileSize() is a byte count formatted into a short, unit-suffixed string for
        // the current context.
        holder.mTvSize.setText(Formatter.formatFileSize(mContext, fileInfo.getFileSize()));
        // The position is captured at bind time, so rows moved without a rebind report the old
        // position.
        if (listener != null) {
            holder.mBtnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, fileInfo, position);
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if(mFileList != null){
            return mFileList.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks a section title; every other type is a video row.
        if (mFileList.get(position).getType() == 1) {
            return TYPE_TITLE;
        } else {
            return TYPE_CONTENT;
        }
    }

    /**
     * Views are looked up once per holder. Only rows inflated from item_video_content use these
     * four fields.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvVideo;
        TextView mTvTime;
        TextView mBtnSend;
        TextView mTvSize;
        public ViewHolder(View itemView) {
            super(itemView);
            mIvVideo = itemView.findViewById(R.id.iv_video);
            mTvTime = itemView.findViewById(R.id.tv_time);
            mTvSize = itemView.findViewById(R.id.tv_size);
            mBtnSend = itemView.findViewById(R.id.tv_video_send);
        }
    }

    /**
     * Receives the clicked send view, its FileItem and the position captured at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, FileItem item, int position);
    }
}
