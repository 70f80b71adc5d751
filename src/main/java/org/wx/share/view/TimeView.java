/*
 * A text view that counts elapsed seconds and shows them as hh:mm:ss. A main-looper Handler drives
 * it. Each message of type 1 adds one second, redraws the text and posts the next message one
 * second later. The chain keeps itself going until removeMessages(1) breaks it, in pause or on
 * detach.
 */
package org.wx.share.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

@SuppressLint("AppCompatCustomView")
public class TimeView extends AppCompatTextView {

    public TimeView(Context context) {
        this(context, null);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private long time = 0;
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                time++;
                setShowTime();
                Message message = handler.obtainMessage(1);
                handler.sendMessageDelayed(message, 1000);
            }
        }
    };

    //开始数数
    public void start() {
        // Clears any pending tick first so restarting leaves a single chain. The first increment
        // comes one second later, so the text is unchanged until then.
        time = 0;
        handler.removeMessages(1);
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 1000);
    }

    //暂停
    public void pause() {
        handler.removeMessages(1);
    }

    //继续
    public void continues() {
        // Resumes from the current time without resetting it. After pause no tick is queued, so
        // this starts one chain.
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 1000);
    }

    //重置
    public void reset() {
        time = 0;
        handler.removeMessages(1);
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 1000);
    }

    //历史进度
    public void setTime(long points) {
        // Only stores the value. The text updates at the next tick, which then shows points + 1.
        time = points;
    }

    //显示时间
    private void setShowTime() {
        Log.d("TAG", "再打印 :getShowTime");
        String hh = "";
        String mm = "";
        String ss = "";
        // Worked example for time = 3725. Hours are 3725 / 3600 = 1, giving "01"; minutes are 125
        // / 60 = 2, giving "02"; seconds are 125 % 60 = 5, giving "05". The result is 01:02:05.
        // Hours past 99 print more digits.
        if (time / 3600 > 9) {
            hh = time / 3600 + "";
        } else {
            hh = "0" + time / 3600;
        }

        if (time % 3600 / 60 > 9) {
            mm = time % 3600 / 60 + "";
        } else {
            mm = "0" + time % 3600 / 60;
        }

        if ((time % 3600) % 60 > 9) {
            //秒
            ss = (time % 3600) % 60 + "";
        } else {
            ss = "0" + (time % 3600) % 60;
        }

        setText(hh + ":" + mm + ":" + ss);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the queued tick so the handler stops posting updates to a view that has left the
        // window.
        handler.removeMessages(1);
    }
}
