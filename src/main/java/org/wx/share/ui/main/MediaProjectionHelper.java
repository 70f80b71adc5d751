package org.wx.share.ui.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.util.DisplayMetrics;

import org.wx.share.service.MediaProjectionService;
import org.wx.share.utils.LogUtils;

/**
 * Runs screen casting through MediaProjectionService: startService binds it and asks the user for
 * capture consent (request REQUEST_CODE), createVirtualDisplay hands the consent to the service,
 * which starts the encoders, and stopService ends the recording and unbinds.
 */
public class MediaProjectionHelper {
    private static final String TAG = "MediaProjectionHelper";
    public static final int REQUEST_CODE = 10086;

    private static MediaProjectionHelper instance;

    private Context context;
    private ServiceConnection serviceConnection;
    private MediaProjectionService mediaProjectionService;
    private DisplayMetrics displayMetrics;

    private MediaProjectionHelper() {
    }

    public static synchronized MediaProjectionHelper getInstance() {
        if (instance == null) {
            instance = new MediaProjectionHelper();
        }
        return instance;
    }

    /**
     * Binds the service with the given (application) context; once it is connected the consent
     * screen is started for a result on the activity.
     */
    public void startService(final Activity activity, Context context) {
        stopService();
        this.context = context;
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (!(service instanceof MediaProjectionService.MediaProjectionBinder)) {
                    LogUtils.e(TAG, "onServiceConnected: not the projection service");
                    return;
                }
                mediaProjectionService = ((MediaProjectionService.MediaProjectionBinder) service).getService();
                MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mediaProjectionService = null;
            }
        };
        MediaProjectionService.bindService(context, serviceConnection);
    }

    /**
     * Stops the encoders and the projection, and unbinds, which ends the service.
     */
    public void stopService() {
        if (mediaProjectionService != null) {
            mediaProjectionService.stopMediaRecorder();
            mediaProjectionService = null;
        }
        if (serviceConnection != null) {
            try {
                MediaProjectionService.unbindService(context, serviceConnection);
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "stopService: " + e.getMessage());
            }
            serviceConnection = null;
        }
    }

    public boolean isStartShare() {
        return mediaProjectionService != null && mediaProjectionService.isStart;
    }

    /**
     * Hands the consent result to the service. A refusal, or a result while no service is bound,
     * unbinds and reports onError.
     */
    public void createVirtualDisplay(Activity activity, boolean isEnableAudio, int requestCode, int resultCode,
                                     Intent data, final CallBack callBack) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || mediaProjectionService == null) {
            stopService();
            callBack.onError();
            return;
        }
        mediaProjectionService.createVirtualDisplay(activity, isEnableAudio, resultCode, data, displayMetrics, new CallBack() {
            @Override
            public void onSuccess() {
                callBack.onSuccess();
            }

            @Override
            public void onError() {
                stopService();
                callBack.onError();
            }
        });
    }

    public interface CallBack {
        void onSuccess();

        void onError();
    }
}
