/*
 * Two-way whiteboard sync over protobuf: local actions (pen, clear, undo, redo, select) are queued
 * and flushed every 10 ms as one batched Actions message of type AirPaint to the server device,
 * while incoming Actions queued by addProBuffer are replayed onto the SketchView every 16 ms. Both
 * timers run on a main-looper Handler and start in the constructor, so timer work on both lists
 * happens on the main thread. clearListenerProSDK must be called to stop them; otherwise they keep
 * reposting themselves.
 */
package org.wx.share.signal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.signal.sdk.WxSDKManager;
import org.signal.sdk.enumType.EUSaveType;
import org.wx.share.WXApp;
import org.wx.share.net.signal.SignalNetUtils;
import org.wx.share.utils.Constant;
import org.wx.share.utils.UIUtil;
import org.wx.share.view.sketchView.SketchView;

import share.Wxshare;

/**
 * @Description: 笔迹数据通过proBuffer进行传输
 */

public class ProBufHelper {

    /**
     * Each queued entry holds exactly one OneAction, built by a setToSV method, and the queue is
     * emptied on every flush.
     */
    private List<Wxshare.Actions> mListMsg; //定时发送白板矢量数据
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Flush period and replay period in milliseconds for the two self-reposting timers.
     */
    private long freTime = 10;
    private long parseTime = 16;
    private Runnable mTimeCounterRunnable;
    private Context mContext;
    private SketchView mView;
    private int mWidth;
    private int mHeight;
    private int mW;
    private int mH;
    /**
     * Filled by addProBuffer and drained by parseServerData.
     */
    private List<Wxshare.Actions> serverDatalist; //Server端的数据
    private String mUserId;

    public ProBufHelper(SketchView mView, Context mContext, int width, int height) {
        this.mView = mView;
        this.mContext = mContext;
        mListMsg = new ArrayList<>();
        serverDatalist = new ArrayList<>();
        mWidth = UIUtil.getWidthAndHeightToSize(mContext)[0];
        mHeight = UIUtil.getWidthAndHeightToSize(mContext)[1];
        mW = mWidth / 2;
        mH = mHeight / 2;
        // Sender id is the user id followed by Constant.ANDROIDID and is attached to every
        // outgoing Actions.
        mUserId = WXApp.getInstance.userId + Constant.ANDROIDID;
        // Starts both timers at once, so the helper is live as soon as it is constructed.
        getPolling();
    }


    /**
     * 轮询
     */
    private Runnable runnable;

    private void getPolling() {
        //定时器，发送数据给服务端
        mTimeCounterRunnable = () -> {
            sendMsgToPCServer();
            mHandler.postDelayed(mTimeCounterRunnable, freTime);
        };
        mHandler.postDelayed(mTimeCounterRunnable, freTime);
        //定时器，绘制服务端传过来的数据
        runnable = () -> {
            parseServerData();
            mHandler.postDelayed(runnable, parseTime);
        };
        mHandler.postDelayed(runnable, parseTime);
    }

    /**
     * 收到服务端传过来的消息入口
     */
    public void addProBuffer(Wxshare.Actions pbDatas) {
        serverDatalist.add(pbDatas);
    }


    /**
     * Wraps the pen builder in a Pen OneAction stamped with the current time and view size, and
     * queues it for the next flush.
     */
    public void setToSVPenData(Wxshare.PenData.Builder penBuilder, long downTime) {
        try {
            Wxshare.OneAction oneAction = Wxshare.OneAction.newBuilder()
                    .setActiontype(Wxshare.OneAction.ActionType.Pen)
                    .setVwidth(mWidth)
                    .setVheight(mHeight)
                    .setPendata(penBuilder)//添加数据包裹
                    .setTime(System.currentTimeMillis())
                    .build();
            addVectorMsg(Wxshare.Actions.newBuilder().setSenderId(mUserId)
                    .addData(oneAction).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 逐帧矢量生成
     */
    private void sendMsgToPCServer() {
        if (mListMsg == null || mListMsg.isEmpty()) {
            return;
        }
        // One builder is reused for every queued entry; addData(builder) builds a snapshot at that
        // moment, so each iteration contributes its own OneAction.
        Wxshare.OneAction.Builder builder = Wxshare.OneAction.newBuilder();
        builder.setVwidth(mWidth).setVheight(mHeight);
        Wxshare.Actions.Builder all = Wxshare.Actions.newBuilder();
        all.setSenderId(mUserId);
        for (Wxshare.Actions pb : mListMsg) {
            // Entries hold a single action, so index 0 is the whole payload.
            Wxshare.OneAction pbd = pb.getData(0);
            builder.setTime(pbd.getTime());
            //判断数据是啥类型
            if (pbd.getActiontype() == Wxshare.OneAction.ActionType.Pen) {//笔迹数据
                builder.setActiontype(Wxshare.OneAction.ActionType.Pen)
                        .setPendata(pbd.getPendata());
            } else if (pbd.getActiontype() == Wxshare.OneAction.ActionType.ClearItems) {// 清空数据
                builder.setActiontype(Wxshare.OneAction.ActionType.ClearItems);
            } else if (pbd.getActiontype() == Wxshare.OneAction.ActionType.Undo) {// 撤销数据
                builder.setActiontype(Wxshare.OneAction.ActionType.Undo);
            } else if (pbd.getActiontype() == Wxshare.OneAction.ActionType.Redo) {// 重做
                builder.setActiontype(Wxshare.OneAction.ActionType.Redo);
            } else if (pbd.getActiontype() == Wxshare.OneAction.ActionType.Select) {
                builder.setActiontype(Wxshare.OneAction.ActionType.Select);
            }
            // Example: queued entries Pen, Pen, Undo become one Actions with three OneActions in
            // that order, sent as a single message.
            all.addData(builder);
        }

        // Cleared before sending; a failed send is only printed, so those actions are not retried.
        mListMsg.clear();
        sendMsgToServer(all.build());
    }

    /**
     * 清空
     */
    public void setToSVClearData() {
        try {
            Wxshare.OneAction oneAction = Wxshare.OneAction.newBuilder()
                    .setActiontype(Wxshare.OneAction.ActionType.ClearItems) //只添加清空的类型就可以了
                    .setVwidth(mWidth)
                    .setVheight(mHeight)
                    .setTime(System.currentTimeMillis())
                    .build();
            addVectorMsg(Wxshare.Actions.newBuilder().setSenderId(mUserId)
                    .addData(oneAction).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭笔
     */
    public void setToSVClosePenData() {
        try {
            Wxshare.OneAction oneAction = Wxshare.OneAction.newBuilder()
                    .setActiontype(Wxshare.OneAction.ActionType.Select) //只添加选择的类型就可以了
                    .setVwidth(mWidth)
                    .setVheight(mHeight)
                    .setTime(System.currentTimeMillis())
                    .build();
            addVectorMsg(Wxshare.Actions.newBuilder().setSenderId(mUserId)
                    .addData(oneAction).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 撤销
     */
    public void setToSVUndoData() {
        try {
            Wxshare.OneAction oneAction = Wxshare.OneAction.newBuilder()
                    .setActiontype(Wxshare.OneAction.ActionType.Undo) //只添加撤销的类型就可以了
                    .setVwidth(mWidth)
                    .setVheight(mHeight)
                    .setTime(System.currentTimeMillis())
                    .build();
            addVectorMsg(Wxshare.Actions.newBuilder().setSenderId(mUserId)
                    .addData(oneAction).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 前进
     */
    public void setToSVRedoData() {
        try {
            Wxshare.OneAction oneAction = Wxshare.OneAction.newBuilder()
                    .setActiontype(Wxshare.OneAction.ActionType.Redo) //只添加重做的类型就可以了
                    .setVwidth(mWidth)
                    .setVheight(mHeight)
                    .setTime(System.currentTimeMillis())
                    .build();
            addVectorMsg(Wxshare.Actions.newBuilder().setSenderId(mUserId)
                    .addData(oneAction).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addVectorMsg(Wxshare.Actions vectorData) {
        mListMsg.add(vectorData);
    }


    private void sendMsgToServer(Wxshare.Actions vectorData) {
        try {
            // Serialized bytes go to the server device id as message type AirPaint with the
            // unsaved storage mode.
            WxSDKManager.getMsgManager().sendUserMsg(SignalNetUtils.SERVICE_DEVICE_ID, SignalType.AirPaint, vectorData.toByteArray(), EUSaveType.USaveT_UnSave, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析数据
     */
    private void parseServerData() {
        // Draws every queued message in arrival order, then empties the list.
        if (serverDatalist != null) {//用 size 去判断，防止数据被移除了
            if (serverDatalist.size() == 0) {
                return;
            }

            // size() is re-read on each pass, so entries appended while looping are also drawn
            // before clear().
            for (int i = 0; i < serverDatalist.size(); i++) {
                Wxshare.Actions vector = serverDatalist.get(i);
                getServerDraw(vector);
            }
            serverDatalist.clear();
        }
    }

    /**
     * 画图
     */
    public void getServerDraw(Wxshare.Actions vectors) {
        // Applies each action in order; Select and any other type are ignored when received.
        List<Wxshare.OneAction> list = vectors.getDataList();
        for (Wxshare.OneAction aa : list) {
            if (aa.getActiontype() == Wxshare.OneAction.ActionType.Pen) {
                doActionPen(aa.getPendata(),aa.getTime());
            } else if (aa.getActiontype() == Wxshare.OneAction.ActionType.ClearItems) {
                doActionClear();
            } else if (aa.getActiontype() == Wxshare.OneAction.ActionType.Undo) {
                doActionUndo();
            } else if (aa.getActiontype() == Wxshare.OneAction.ActionType.Redo) {
                doActionRedo();
            }
        }
    }

    /**
     * Sender timestamp of the last drawn move; shared across strokes and never reset.
     */
    private long lastPenDataTime = 0;

    private void doActionPen(Wxshare.PenData apd,long penTime) {
        try {
            // Down and up are always drawn; a move is drawn only when more than 25 ms of sender
            // time have passed since the last drawn move. Example: moves at 1000, 1010 and 1030
            // draw 1000 and 1030, and 1010 is dropped.
            if (apd.getMousetype() == SignalType.PEN_DOWN) {
                mView.draw_down(apd);
            } else if (apd.getMousetype() == SignalType.PEN_MOVE) {
                if (lastPenDataTime == 0) {
                    lastPenDataTime = penTime;
                    mView.draw_move(apd);
                } else {
                    if (penTime - lastPenDataTime > 25) {
                        lastPenDataTime = penTime;
                        mView.draw_move(apd);
                    }
                }
            } else if (apd.getMousetype() == SignalType.PEN_UP) {
                mView.draw_up(apd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void doActionClear() {
        mView.clear();
    }

    private void doActionUndo() {
        try {
            mView.undo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doActionRedo() {
        try {
            mView.redo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearListenerProSDK() {
        // The lists are released only when the outgoing queue is non-empty; the handler is cleared
        // in every case.
        if (mListMsg.size() > 0) {
            mListMsg.clear();
            mListMsg = null;
            serverDatalist.clear();
            serverDatalist = null;
        }
        mHandler.removeCallbacks(mTimeCounterRunnable);
        // Removes both timer runnables and anything else posted to mHandler, ending the loops.
        mHandler.removeCallbacksAndMessages(null);
    }
}
