/*
 * Fills each row of a BaseQuickAdapter list with one DevicesBean, showing its getCode value in
 * tv_name.
 */
package org.wx.share.ui.connect;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import org.wx.share.R;
import org.wx.share.udp.DevicesBean;

public class DevicesListAdapter extends BaseQuickAdapter<DevicesBean, BaseViewHolder> {

    public DevicesListAdapter(int layoutResId, List<DevicesBean> data) {
        super(layoutResId, data);
    }

    public DevicesListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, DevicesBean item) {

        // Any exception while setting the text is printed and swallowed, so one bad item does not
        // abort binding.
        try {
            helper.setText(R.id.tv_name,item.getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts decimal digits as log10(value)+1, truncated: 345 gives 2.54+1, so 3. Zero gives
     * negative infinity, which casts to Integer.MIN_VALUE.
     */
    private int getLen(int value){

        return (int)(Math.log(value)/Math.log(10)+1);

    }
}
