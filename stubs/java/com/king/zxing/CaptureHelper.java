// Stand-in for ZXingLite 1.x's scanner (com.king.zxing, not served by a registry): decodes QR codes in camera preview frames with zxing core.
package com.king.zxing;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Opens the back camera while the activity is resumed, decodes its NV21 preview frames on a
 * worker thread, one at a time, and hands each text found to the callback on the main thread.
 * The torch view turns the torch on and off and shows when the room is dark; two fingers zoom.
 */
public class CaptureHelper implements SurfaceHolder.Callback, Camera.PreviewCallback, SensorEventListener {

    private static final String TAG = "CaptureHelper";

    private final Activity activity;
    private final SurfaceView surfaceView;
    private final View ivTorch;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private ExecutorService decoder;
    private OnCaptureCallback onCaptureCallback;

    private Camera camera;
    private int frameWidth;
    private int frameHeight;
    private boolean hasSurface;
    private boolean torchOn;
    private float lastPinch;
    /** Frames are decoded only while true; a result ends it unless the scan is continuous. */
    private boolean decoding = true;
    /** True while a frame is on the worker thread. */
    private boolean busy;

    private boolean vibrate;
    private float tooDarkLux = 45f;
    private float brightEnoughLux = 100f;
    private boolean fullScreenScan;
    private boolean supportVerticalCode;
    private boolean continuousScan;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View ivTorch) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.ivTorch = ivTorch;
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback onCaptureCallback) {
        this.onCaptureCallback = onCaptureCallback;
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    /** At or below this light level (lux) the torch view shows. */
    public CaptureHelper tooDarkLux(float tooDarkLux) {
        this.tooDarkLux = tooDarkLux;
        return this;
    }

    /** At or above this light level (lux) the torch view hides while the torch is off. */
    public CaptureHelper brightEnoughLux(float brightEnoughLux) {
        this.brightEnoughLux = brightEnoughLux;
        return this;
    }

    /** true decodes the whole frame, false only the square under the viewfinder's frame. */
    public CaptureHelper fullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
        return this;
    }

    /** true tries a frame turned by 90 degrees as well, for codes read across. */
    public CaptureHelper supportVerticalCode(boolean supportVerticalCode) {
        this.supportVerticalCode = supportVerticalCode;
        return this;
    }

    /** false stops decoding after a result until restartPreviewAndDecode. */
    public CaptureHelper continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
        return this;
    }

    public void onCreate() {
        surfaceView.getHolder().addCallback(this);
        if (ivTorch != null) {
            ivTorch.setOnClickListener(v -> setTorch(!torchOn));
        }
        decoder = Executors.newSingleThreadExecutor();
    }

    /**
     * Opens the camera unless it is open already.
     */
    public void onResume() {
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        if (camera == null) {
            Log.w(TAG, "no back camera");
            return;
        }
        // The scanner is shown in portrait; the sensor delivers landscape frames.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        frameWidth = size.width;
        frameHeight = size.height;
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview(surfaceView.getHolder());
        }
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (ivTorch != null && light != null) {
            sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Releases the camera, which also turns the torch off.
     */
    public void onPause() {
        ((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            torchOn = false;
        }
    }

    public void onDestroy() {
        surfaceView.getHolder().removeCallback(this);
        decoder.shutdownNow();
    }

    /**
     * Two fingers moving apart zoom in, moving together zoom out.
     *
     * @return true while two fingers are down
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (camera == null || event.getPointerCount() < 2) {
            return false;
        }
        float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            lastPinch = distance;
        } else if (action == MotionEvent.ACTION_MOVE && Math.abs(distance - lastPinch) > 6) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                int zoom = parameters.getZoom() + (distance > lastPinch ? 1 : -1);
                parameters.setZoom(Math.max(0, Math.min(parameters.getMaxZoom(), zoom)));
                camera.setParameters(parameters);
            }
            lastPinch = distance;
        }
        return true;
    }

    /**
     * Takes up decoding again after a result.
     */
    public void restartPreviewAndDecode() {
        decoding = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "preview failed", e);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!decoding || busy || onCaptureCallback == null) {
            return;
        }
        busy = true;
        int width = frameWidth;
        int height = frameHeight;
        decoder.execute(() -> {
            String text = decodeFrame(data, width, height);
            mainHandler.post(() -> {
                busy = false;
                if (text != null && decoding && this.camera != null) {
                    onResult(text);
                }
            });
        });
    }

    private void onResult(String text) {
        decoding = continuousScan;
        if (vibrate) {
            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        }
        if (!onCaptureCallback.onResultCallback(text)) {
            decoding = true;
        }
    }

    /**
     * Runs on the worker thread.
     *
     * @return the text of the code in the frame's luminance plane, or null
     */
    private String decodeFrame(byte[] data, int width, int height) {
        String text = decode(data, width, height);
        if (text == null && supportVerticalCode) {
            byte[] turned = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    turned[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            text = decode(turned, height, width);
        }
        return text;
    }

    private String decode(byte[] luminance, int width, int height) {
        int side = (int) (Math.min(width, height) * ViewfinderView.FRAME_RATIO);
        PlanarYUVLuminanceSource source = fullScreenScan
                ? new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)
                : new PlanarYUVLuminanceSource(luminance, width, height, (width - side) / 2, (height - side) / 2, side, side, false);
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return;
        }
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        torchOn = on;
        ivTorch.setSelected(on);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float lux = event.values[0];
        if (lux <= tooDarkLux) {
            ivTorch.setVisibility(View.VISIBLE);
        } else if (lux >= brightEnoughLux && !torchOn) {
            ivTorch.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
