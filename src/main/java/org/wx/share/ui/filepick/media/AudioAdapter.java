/*
 * Adapts a list of audio items, sorted by sort letter, into list rows. Each row shows its letter
 * as a header only when it is the first row with that letter. To decide this, getView maps the row
 * to its letter with getSectionForPosition and back to a first row with getPositionForSection. The
 * send button passes the row's item and position to the listener.
 */
package org.wx.share.ui.filepick.media;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.wx.share.R;
import org.wx.share.ui.filepick.FileItem;

/**
 * The audio list, sorted by sort letter. The first row of each letter shows that letter as a
 * header; each row's send button reports its item.
 */
public class AudioAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference; a null list gives zero rows.
     */
    private List<FileItem> list;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, FileItem data, int position);
    }

    public AudioAdapter(Context context, List<FileItem> list) {
        this.mContext = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public FileItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The sort letter of the row, e.g. 'A'.
     */
    public int getSectionForPosition(int position) {
        // A sort string of "B" gives 66, the char code of 'B'. The sort string must not be empty.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * The first row whose sort letter is section, or -1 when no row has it.
     */
    public int getPositionForSection(int section) {
        // A linear scan, so each call can visit every row before it finds a match.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            if (sortStr.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_audio, parent, false);
            holder = new ViewHolder();
            holder.tvLetter = convertView.findViewById(R.id.tv_catalog);
            holder.tvName = convertView.findViewById(R.id.tv_file_name);
            holder.tvTime = convertView.findViewById(R.id.tv_time);
            holder.tvSize = convertView.findViewById(R.id.tv_size);
            holder.btnSend = convertView.findViewById(R.id.tv_video_send);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FileItem item = list.get(position);
        // For letters A, A, B, rows 0 and 2 show a header and row 1 doesn't.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(item.getSortLetters());
        } else {
            // Recycled rows may still show an old header, so it must be hidden here.
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvName.setText(item.getName());
        holder.tvTime.setText(item.getTimelen());
        holder.tvSize.setText(Formatter.formatFileSize(mContext, item.getFileSize()));
        // A new listener is set on each bind, so a recycled view reports its current item and
        // position.
        holder.btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, item, position);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tvLetter;
        TextView tvName;
        TextView tvTime;
        TextView tvSize;
        TextView btnSend;
    }
}
