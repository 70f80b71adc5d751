/*
 * Application subclass holding process-wide state for the screens: login fields, the receiver
 * address, one flag per running share, and the media server. onCreate publishes the instance
 * through the static getInstance field and registers lifecycle callbacks that count started
 * activities and record the class of the last one resumed. destory touches only the sharing side
 * and leaves the login fields as they are.
 */
package org.wx.share;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quanodor.screenshare.screenshare;

import java.io.IOException;
import java.util.ArrayList;

import org.wx.share.ui.filepick.FileItem;
import org.wx.share.ui.filepick.media.MediaServer;

/**
 * 应用对象：保存登录用户、与接收端连接的状态，以及各界面共用的数据
 */
public class WXApp extends Application {

    public static WXApp getInstance;

    /**
     * 登录账号（手机号）、令牌、用户id、头像地址、昵称、角色
     */
    public String username = "";
    public String apptoken = "";
    public String userId = "";
    public String headPath = "";
    public String name = "";
    public String roleId = "";

    /**
     * 未登录时的信令显示名（设备名），当前连接的接收端地址
     */
    public String sigName = "";
    public String sigIp = "";

    /**
     * 投屏、桌面同步、摄像头投屏、鼠标遥控、音视频共享是否进行中
     */
    public boolean isAirStart = false;
    public boolean isAirDesktop = false;
    public boolean isAirCamera = false;
    public boolean isAirMouse = false;
    public boolean isShareMedia = false;

    /**
     * 扫码页、个人中心是否在前台（断线时这两页不跳转）
     */
    public boolean isCaptureActivity = false;
    public boolean isCenterActivity = false;
    /**
     * 悬浮小窗口是否已建
     */
    public boolean isCreateWindow = false;
    /**
     * 最近一次断开是否为用户主动断开
     */
    public boolean isNormalDisconnect = false;

    /**
     * 音视频共享的本机媒体服务
     */
    public MediaServer mMediaServer;
    /**
     * 相册页当前显示的图片，预览页共用
     */
    public ArrayList<FileItem> mCurrentLists;

    /**
     * 处于 started 状态的界面数，和最近 resumed 的界面类名
     */
    private int mStartedCount = 0;
    private String mTopActivityName = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so code that reads WXApp.getInstance, such as
        // WXClient.token(), finds the object; until onCreate runs the field is null.
        getInstance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Started minus stopped: opening screens A then B gives 2, and sending the app to
                // the background brings it back to 0, meaning no screen is visible.
                mStartedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only resumes write the name and pauses never clear it, so while the app is in
                // the background it still names the last screen resumed.
                mTopActivityName = activity.getClass().getName();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public int getStartedCount() {
        return mStartedCount;
    }

    public String getTopActivityName() {
        return mTopActivityName;
    }

    /**
     * 结束与接收端的共享：停止仍在进行的投屏/桌面同步/摄像头投屏，关闭媒体服务，清除各共享状态。
     * 登录用户信息不在这里清除
     */
    public void destory() {
        // Stop() is called only when one of these three flags is set; isAirMouse alone does not
        // trigger it.
        if (isAirStart || isAirDesktop || isAirCamera) {
            screenshare.GetInstance().Stop();
        }
        isAirStart = false;
        isAirDesktop = false;
        isAirCamera = false;
        isAirMouse = false;
        if (mMediaServer != null) {
            try {
                // A failure in clearStream is only logged, so the connections below are still
                // closed and the field is still cleared.
                mMediaServer.clearStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mMediaServer.closeAllConnections();
            // With the field null, a second destory call skips this block and a later share has to
            // create a new server.
            mMediaServer = null;
        }
        isShareMedia = false;
    }
}
