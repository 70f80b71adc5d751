/*
 * Bound service that owns a screen-capture session: it turns a granted projection result into a
 * MediaProjection, starts a video encoder and optionally an audio encoder on it, and shuts both
 * down on destroy. Callers bind through the static helper, take the service instance from the
 * binder, then call createVirtualDisplay; changeCodecSize may restart video at a new size while
 * running, and stopMediaRecorder or onDestroy tears everything down. On API levels above P the
 * service puts itself in the foreground with a low-importance notification when created.
 */
package org.wx.share.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;

import com.quanodor.screenshare.AudioEncoder;
import com.quanodor.screenshare.VideoEncoder;

import org.wx.share.R;
import org.wx.share.ui.main.MainActivity;
import org.wx.share.ui.main.MediaProjectionHelper;

/**
 * 全屏投屏服务.
 *
 */
public class MediaProjectionService extends Service {

    private DisplayMetrics displayMetrics;
    private MediaProjectionManager mediaProjectionManager;
    private MediaProjection mediaProjection;
    /**
     * Public flag, true only from the end of startRecording until the next stopMediaRecorder.
     */
    public boolean isStart = false;

    private VideoEncoder videoEncoder;
    private AudioEncoder audioEncoder;

    public static void bindService(Context context, ServiceConnection conn) {
        // BIND_AUTO_CREATE creates the service if it is not running, so binding alone is enough to
        // start it.
        context.bindService(new Intent(context, MediaProjectionService.class), conn, BIND_AUTO_CREATE);
    }

    public static void unbindService(Context context, ServiceConnection conn) {
        context.unbindService(conn);
    }

    ///////////////////////////////////////////////////////////////////////////
    // override
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public IBinder onBind(Intent intent) {
        // The binder hands out the service object itself, so clients call its methods directly in
        // the same process.
        return new MediaProjectionBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            createNotificationChannel();
        }
    }

    /**
     * 创建通知渠道,并以前台服务方式显示通知
     */
    private void createNotificationChannel() {
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext()); //获取一个Notification构造器
        Intent nfIntent = new Intent(this, MainActivity.class);

        // 设置图标、文本
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("投屏中......")
                .setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        // Notification channels exist only from API 26 (O); below that the builder is used without
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "notification_id";
            String CHANNEL_ONE_NAME = "notification_name";
            builder.setChannelId(CHANNEL_ONE_ID);
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                        CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(notificationChannel);
            }
        }

        //获取构建好的Notification
        Notification notification = builder.build();
        //设置为前台服务
        startForeground(110, notification);
    }

    @Override
    public void onDestroy() {
        stopMediaRecorder();
        // Removes the foreground notification after capture has been stopped; true also dismisses
        // it.
        stopForeground(true);
        super.onDestroy();
    }


    ///////////////////////////////////////////////////////////////////////////
    // inner method
    ///////////////////////////////////////////////////////////////////////////

    public void createVirtualDisplay(Activity activity, boolean isEnableAudio, int resultCode,
                                     Intent data, DisplayMetrics metrics, MediaProjectionHelper.CallBack callBack) {
        // Stored before validation so startRecording can pass it to the video encoder.
        displayMetrics = metrics;
        // Each failure below stops the service and reports onError, returning before any encoder
        // is created.
        if (data == null) {
            stopSelf();
            callBack.onError();
            return;
        }
        mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        if (mediaProjectionManager == null) {
            stopSelf();
            callBack.onError();
            return;
        }
        mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
        if (mediaProjection == null) {
            stopSelf();
            callBack.onError();
            return;
        }
        // Success is reported before recording starts; the calling thread then blocks for 400 ms
        // before the encoders are created.
        callBack.onSuccess();
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        startRecording(activity, isEnableAudio);
    }

    public void startRecording(Activity activity, boolean isEnableAudio) {
        videoEncoder = new VideoEncoder(mediaProjection, displayMetrics);
        // The requested codec size is fixed at 1920 by 1080 here; changeCodecSize is the way to
        // switch sizes later.
        videoEncoder.StartCodec(activity, 1920, 1080);
        if (isEnableAudio) {
            audioEncoder = new AudioEncoder(mediaProjection);
            audioEncoder.StartCodec();
        }
        isStart = true;
    }

    /**
     * 停止录制
     */
    public void stopMediaRecorder() {
        // Any exception is printed and swallowed, so if an earlier stop throws, the steps after it
        // are skipped.
        try {
            isStart = false;
            if(videoEncoder!=null){
                videoEncoder.StopCodec();
            }
            if(audioEncoder!=null){
                audioEncoder.StopCodec();
            }
            if (mediaProjection != null) {
                // Stopping the projection ends capture; clearing the field keeps a later stop from
                // touching it again.
                mediaProjection.stop();
                mediaProjection = null;
            }
            if (mediaProjectionManager != null) {
                mediaProjectionManager = null;
            }
        }catch (Exception e){

            e.printStackTrace();
        }
    }

    public void changeCodecSize(Activity activity,int width,int height){
        // Restarts the same encoder instance with the new size; does nothing before startRecording
        // has created it, and audio keeps running.
        if(videoEncoder!=null){
            videoEncoder.StopCodec();
            videoEncoder.StartCodec(activity, width, height);
        }

    }


    ///////////////////////////////////////////////////////////////////////////
    // Binder
    ///////////////////////////////////////////////////////////////////////////

    public class MediaProjectionBinder extends Binder {
        public MediaProjectionService getService() {
            return MediaProjectionService.this;
        }
    }
}
