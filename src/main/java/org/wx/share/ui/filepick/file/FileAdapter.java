/*
 * Shows a mixed list of date-title rows and file rows, where a file row's button starts an upload
 * or, once uploaded, opens the file. Taps go to an OnItemClickListener. The caller then reports
 * progress through setProgress, or resets a row through setFileZero, and each of those rebinds
 * just that row. Row state lives in the FileItem objects of the shared list, while the single
 * mProgress value and the mHasLoad flag are shared by all rows, which works because only one
 * upload may run at once.
 */
package org.wx.share.ui.filepick.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.wx.share.R;
import org.wx.share.ui.filepick.FileItem;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

    private ArrayList<FileItem> mFileList;
    private Context mContext;
    /**
     * Label of an uploaded row's button, read once from resources; the click handler compares the
     * button text with it to choose open over upload.
     */
    private String strBtn;
    /**
     * While true, every send or open tap is ignored. setProgress reaching 100 or setFileZero clears
     * it, so at most one upload runs at a time.
     */
    private boolean mHasLoad = false;//判断是否已经有文件正在上传
    private int mProgress = 0;
    private boolean isUpLoading = false;
    private static final int TYPE_CONTENT = 0;
    private static final int TYPE_TITLE = 1;

    public FileAdapter(ArrayList<FileItem> mFileList) {
        this.mFileList = mFileList;
    }

    @Override
    public @NonNull
    ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Context and label are cached from the first parent and reused for every later row.
        if(mContext == null) {
            mContext = parent.getContext();
            strBtn = mContext.getString(R.string.dakai);
        }
        View view;
        if(viewType == TYPE_TITLE){
            view = LayoutInflater.from(mContext).inflate(R.layout.item_file_title, parent, false);
            // The parent's focusability follows whichever row type was inflated last.
            parent.setFocusable(false);
        }else{
            view = LayoutInflater.from(mContext).inflate(R.layout.item_file_content, parent, false);
            parent.setFocusable(true);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position, @NonNull List<Object> payloads) {
        // A non-empty payload goes to the empty overload, so such partial updates leave the row as
        // it was; notifyItemChanged without a payload takes the full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }else {
            onBindItemHolder(holder, position, payloads);
        }
    }

    private void onBindItemHolder(final ViewHolder holder, final int position) {
        if(holder.getItemViewType() == TYPE_TITLE){
            ((TextView)holder.itemView.findViewById(R.id.tv_title)).setText(mFileList.get(position).getTitle());
            return;
        }
        final FileItem fileItem = mFileList.get(position);
        int fileType = getTypeByName(fileItem.getName());
        holder.mIvType.setImageDrawable(mContext.getResources().getDrawable(fileType));
        // The uploaded state is applied after the loading state and overrides its visibility
        // settings, so a row that is both shows only the button.
        if(fileItem.isLoading()) {
            holder.mBtnSend.setVisibility(View.GONE);
            holder.mTvLoading.setVisibility(View.VISIBLE);
            holder.mPbUpload.setVisibility(View.VISIBLE);
            // Every loading row draws the same adapter-wide progress value.
            holder.mPbUpload.setProgress(mProgress);
        }else {
            holder.mBtnSend.setVisibility(View.VISIBLE);
            holder.mTvLoading.setVisibility(View.GONE);
            holder.mPbUpload.setVisibility(View.GONE);
        }
        if(fileItem.isUpload()) {
            holder.mBtnSend.setVisibility(View.VISIBLE);
            holder.mTvLoading.setVisibility(View.GONE);
            holder.mPbUpload.setVisibility(View.GONE);
            holder.mBtnSend.setText(strBtn);
        }else {
            holder.mBtnSend.setText(mContext.getString(R.string.shangchuan));
        }
        // Only recolors the label while pressed; returning false lets the click still fire.
        holder.mBtnSend.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()&MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        holder.mBtnSend.setTextColor(mContext.getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        holder.mBtnSend.setTextColor(mContext.getResources().getColor(R.color.color_DE6F6F));
                        break;
                }
                return false;
            }
        });
        holder.mTvName.setText(fileItem.getName());
        holder.mTvSize.setText(Formatter.formatFileSize(mContext, fileItem.getFileSize()));
        // The click handler is attached only if a listener is already set when the row binds, so
        // setOnItemClickListener must come before rows are bound.
        if (listener != null) {
            holder.mBtnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mHasLoad) {
                        return;
                    }
                    // The label set during binding is the state: the uploaded label opens the
                    // stored URL, any other label starts an upload.
                    if(holder.mBtnSend.getText().equals(strBtn)) {
                        listener.onFileOpen(fileItem.getFileUrl());
                    }else {
                        // The row switches to its loading look at once, before the caller sends
                        // any progress, and the lock is taken so other rows ignore taps.
                        holder.mBtnSend.setVisibility(View.GONE);
                        holder.mTvLoading.setVisibility(View.VISIBLE);
                        holder.mPbUpload.setVisibility(View.VISIBLE);
                        fileItem.setLoading(true);
                        mHasLoad = true;
                        listener.onItemClick(view, fileItem, position);
                    }
                }
            });
        }

    }

    public static interface OnItemClickListener {
        public void onItemClick(View view, FileItem data, int position);
        public void onFileOpen(String fileUrl);
    }

    private OnItemClickListener listener;

    public void setIsLoading(boolean state) {
        isUpLoading = state;
        notifyDataSetChanged();
    }

    /**
     * Returns a row to its not-uploaded state and releases the lock. If get throws for an
     * out-of-range position, the exception is only printed and the lock stays as it was.
     */
    public void setFileZero(int position) {
        try {
            FileItem data = mFileList.get(position);
            data.setLoading(false);
            data.setFileUrl("");
            data.setUpload(false);
            mHasLoad = false;
            notifyItemChanged(position);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProgress(int position, int progress, String fileUrl) {
        // Only multiples of ten rebind, which limits redraws: 37 is dropped, 40 is stored and
        // redrawn, and 100 marks the item uploaded with its URL, releases the lock and resets the
        // shared progress to 0.
        if((progress) % 10 == 0) {
            if(progress == 100) {
                FileItem data = mFileList.get(position);
                data.setLoading(false);
                data.setFileUrl(fileUrl);
                data.setUpload(true);
                mHasLoad = false;
                mProgress = 0;
                notifyItemChanged(position);
            }else {
                mProgress = progress;
                notifyItemChanged(position);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (mFileList != null) {
            return mFileList.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks a date title; every other type binds as a file row.
        if(mFileList.get(position).getType() == 1){
            return TYPE_TITLE;
        }
        return TYPE_CONTENT;
    }

    /**
     * Title rows inflate a layout that is read only for tv_title, so these lookups matter only for
     * content rows.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mIvType;
        TextView mTvName;
        TextView mTvSize;
        TextView mBtnSend;
        TextView mTvLoading;
        MyProgress mPbUpload;
        public ViewHolder(View view) {
            super(view);
            mIvType = view.findViewById(R.id.iv_type);
            mTvName = view.findViewById(R.id.tv_file_name);
            mTvSize = view.findViewById(R.id.tv_file_size);
            mBtnSend = view.findViewById(R.id.tv_video_send);
            mTvLoading = view.findViewById(R.id.tv_loading);
            mPbUpload = view.findViewById(R.id.pb_upload);
        }
    }

    /**
     * Maps the text from the last dot to an icon, case-sensitively: "report.v2.pdf" gives ".pdf"
     * and the PDF icon, while "REPORT.PDF" falls to the default. With no dot, lastIndexOf returns
     * -1, substring throws, and the catch keeps the default icon; a null name ends the same way.
     */
    private int getTypeByName(String fileName) {
        int fileType = R.drawable.type_other;
        try {
            String type = fileName.substring(fileName.lastIndexOf("."), fileName.length());
            switch (type) {
                case ".docx":
                case ".doc":
                    fileType = R.drawable.type_doc;
                    break;
                case ".xlsx":
                case ".xls":
                    fileType = R.drawable.type_xls;
                    break;
                case ".pptx":
                case ".ppt":
                    fileType = R.drawable.type_ppt;
                    break;
                case ".pdf":
                    fileType = R.drawable.type_pdf;
                    break;
                case ".txt":
                case ".text":
                    fileType = R.drawable.type_txt;
                    break;
                default:
                    break;
            }
            return fileType;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return fileType;
    }

    private void onBindItemHolder(ViewHolder holder, int position, List<Object> payloads) {}

    /**
     * Ids are just positions, so they change when rows move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
