/*
 * Runs one Camera2 device that draws into a TextureView and, in the same repeating capture
 * request, into the input surface of a surface-fed H.264 MediaCodec, whose output a separate
 * thread passes to screenshare. start creates the camera HandlerThread and opens the camera once
 * the texture exists. openCamera chooses the camera and size, onOpened builds the session with
 * both surfaces, and onConfigured starts the repeating request. closeCamera undoes this from stop,
 * switchCamera, texture destruction, disconnect or error. Members that touch the camera state lock
 * on the instance, because the camera callbacks arrive on the camera thread while the public calls
 * come from the caller's thread.
 */
package org.wx.share.ui.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.quanodor.screenshare.screenshare;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera2 preview on a TextureView with an H.264 encoder as the camera's second target. Encoded
 * frames go to screenshare while sharing is started (setIsStart).
 */
public class Camera2Helper {
    private static final String TAG = "Camera2Helper";
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Given only to the encoder; the capture request sets no frame rate range of its own.
     */
    private static final int FRAME_RATE = 25;
    /**
     * Upper bounds for the chosen preview size, which is also the encoder's frame size.
     */
    private static final int MAX_WIDTH = 1920;
    private static final int MAX_HEIGHT = 1080;
    private static final Size DEFAULT_SIZE = new Size(1280, 720);
    /**
     * Minimum spacing between key-frame requests made while screenshare waits for a key frame.
     */
    private static final long SYNC_REQUEST_GAP_MS = 500;

    /**
     * Bit rate of the HD setting; the smooth setting uses a third of it.
     */
    public final int BITRATE = 4 * 1024 * 1024;
    /**
     * Requested torch state. createSession applies it to each new session only when the current
     * camera has a flash, so it carries over a reopen.
     */
    public boolean isStartFlash;
    /**
     * Whether a key frame went to the receiver since the camera was last opened.
     */
    public volatile boolean isHasIFRAM;

    private final Camera2Listener camera2Listener;
    private final Point previewViewSize;
    /**
     * Not final: switchCamera replaces it so that the next openCamera picks the other camera.
     */
    private String specificCameraId;
    private final Context context;
    private final TextureView textureView;
    /**
     * A Surface.ROTATION_* index from 0 to 3; displayOrientation multiplies it by 90 to get
     * degrees.
     */
    private final int rotation;

    private String cameraId;
    /**
     * Stays 1280x720 until openCamera chooses a size; startEncoder also uses it for the encoded
     * frame size.
     */
    private Size previewSize = DEFAULT_SIZE;
    private boolean isMirror;
    private int displayOrientation;
    private boolean flashAvailable;
    /**
     * Guarded by the instance lock. While false, openCamera does nothing and onOpened closes a
     * device that finishes opening late.
     */
    private boolean running;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder requestBuilder;
    private Surface previewSurface;
    /**
     * The preview's texture as onSurfaceTextureAvailable handed it, until it is destroyed.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Created in start and quit in stop; the device, session and repeating-request callbacks run
     * on this thread.
     */
    private HandlerThread cameraThread;
    private Handler cameraHandler;

    private MediaCodec encoder;
    private Surface encoderSurface;
    private Thread encoderThread;
    /**
     * Loop flag for the drain thread; stopEncoder clears it before joining that thread.
     */
    private volatile boolean encoding;
    /**
     * Written by setIsStart on any thread and read by the drain thread, hence volatile.
     */
    private volatile boolean isStart;
    /**
     * One-shot key-frame request, set by setIsStart and consumed by the drain thread.
     */
    private volatile boolean syncRequested;
    /**
     * Last rate from changeRate; startEncoder configures each new encoder with it, so a chosen
     * rate outlasts a camera reopen.
     */
    private int bitrate = BITRATE;

    /**
     * Reached only through Builder.build, which has already checked the required values.
     */
    private Camera2Helper(Builder builder) {
        camera2Listener = builder.camera2Listener;
        previewViewSize = builder.previewViewSize;
        specificCameraId = builder.specificCameraId;
        context = builder.context;
        textureView = builder.previewView;
        rotation = builder.rotation;
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Kept so that texture() can still return it if the view does not report itself
            // available.
            surfaceTexture = surface;
            // openCamera returns unless start has run and no device is open, so a repeated
            // availability event does not open a second camera.
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.i(TAG, "preview view " + width + "x" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the texture itself, so the camera and
            // the preview surface built on the texture are closed before returning.
            surfaceTexture = null;
            closeCamera();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Preview frames need nothing here: the encoder takes them from the camera itself.
        }
    };

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // The lock orders this against stop. If stop cleared running while the open was
            // pending, the new device is closed at once and never stored.
            synchronized (Camera2Helper.this) {
                if (!running) {
                    camera.close();
                    return;
                }
                cameraDevice = camera;
                // Runs under the lock, so closeCamera cannot tear things down halfway through
                // session setup.
                createSession();
            }
            // Called outside the lock, on the camera thread, with the values openCamera computed.
            camera2Listener.onCameraOpened(camera, cameraId, previewSize, displayOrientation, isMirror);
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            // Clears the stored device, session, encoder and preview surface. onCameraClosed fires
            // only if this device had been stored.
            closeCamera();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            closeCamera();
            camera2Listener.onCameraError(new Exception("camera " + camera.getId() + " error " + error));
        }
    };

    /**
     * The lock covers only the flag, so a second start is ignored; the thread setup after it runs
     * on the caller's thread.
     */
    public void start() {
        synchronized (this) {
            if (running) {
                return;
            }
            running = true;
        }
        cameraThread = new HandlerThread("Camera2Helper");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        // Later texture events now reach this helper and open or close the camera.
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        // If the texture already exists, no availability event will come, so the camera is opened
        // here.
        if (texture() != null) {
            openCamera();
        }
    }

    public void stop() {
        synchronized (this) {
            // Cleared first, so an onOpened still in flight closes its device instead of keeping
            // it.
            running = false;
        }
        // Closed while the camera thread still runs, so close-related callbacks can still be
        // delivered.
        closeCamera();
        if (cameraThread != null) {
            // quitSafely lets messages already queued run; join then waits at most one second.
            // Clearing both fields allows a later start to create a fresh thread.
            cameraThread.quitSafely();
            try {
                cameraThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            cameraThread = null;
            cameraHandler = null;
        }
    }

    public void release() {
        stop();
        // Detached after stopping, so texture events no longer reach this helper.
        textureView.setSurfaceTextureListener(null);
    }

    /**
     * Reopens with the camera that faces the other way, if there is one.
     */
    public void switchCamera() {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // null when no camera has been opened yet; then any listed camera other than cameraId
            // qualifies.
            Integer current = cameraId == null ? null
                    : manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
            String other = null;
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // Takes the first other id whose facing differs, or is unknown. With "0" facing
                // back and "1" facing front and "0" open, it picks "1".
                if (!id.equals(cameraId) && (facing == null || !facing.equals(current))) {
                    other = id;
                    break;
                }
            }
            if (other == null) {
                // No other camera: nothing changes and the current camera stays open.
                return;
            }
            specificCameraId = other;
        } catch (CameraAccessException e) {
            camera2Listener.onCameraError(e);
            return;
        }
        // The new camera's stream needs its own key frame before it counts as sent.
        isHasIFRAM = false;
        // Closing first clears cameraDevice; otherwise openCamera would return without switching.
        closeCamera();
        if (texture() != null) {
            openCamera();
        }
    }

    /**
     * Turns the torch on or off; a camera without a flash keeps it off.
     */
    public synchronized void changeFlashStatus() {
        // A camera without a flash leaves the request untouched and forces the state off.
        if (!flashAvailable) {
            isStartFlash = false;
            return;
        }
        isStartFlash = !isStartFlash;
        // Before a session exists only the flag changes; createSession applies it later.
        if (requestBuilder != null && captureSession != null) {
            requestBuilder.set(CaptureRequest.FLASH_MODE,
                    isStartFlash ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            // A built request does not change with its builder, so the repeating request must be
            // resubmitted for the new flash mode to apply.
            setRepeatingRequest();
        }
    }

    /**
     * Starts or pauses handing frames to screenshare; starting asks for a key frame at once.
     */
    public void setIsStart(boolean start) {
        isStart = start;
        if (start) {
            // The drain thread asks the encoder for a key frame at the next frame it sends, so the
            // receiver can start decoding without waiting for the periodic one.
            syncRequested = true;
        }
    }

    public synchronized void changeRate(int rate) {
        // Kept for the next encoder. For example, BITRATE / 3 = 4194304 / 3 = 1398101 with integer
        // division.
        bitrate = rate;
        if (encoder != null) {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, rate);
            // Applies to the running encoder without restarting it.
            encoder.setParameters(params);
        }
    }

    private synchronized void openCamera() {
        // Returns if stopped, or if a device is already open; switchCamera clears cameraDevice
        // through closeCamera first.
        if (!running || cameraDevice != null) {
            return;
        }
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                camera2Listener.onCameraError(new Exception("no camera"));
                return;
            }
            // Defaults to the first listed camera; specificCameraId replaces it only if it is in
            // the list, so a null or unknown id keeps ids[0].
            cameraId = ids[0];
            for (String id : ids) {
                if (id.equals(specificCameraId)) {
                    cameraId = id;
                }
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            isMirror = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
            // Published through a static field of CameraShareActivity; a camera with unknown
            // facing counts as a back camera.
            CameraShareActivity.isBackCamera = !isMirror;
            Integer sensor = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // isMirror must already be set, because displayOrientation depends on it. 90 degrees
            // is assumed when the sensor orientation is missing.
            displayOrientation = displayOrientation(sensor == null ? 90 : sensor);
            Boolean flash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            flashAvailable = flash != null && flash;
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Chooses among the sizes the camera can deliver to a SurfaceTexture.
            previewSize = choosePreviewSize(map == null ? null : map.getOutputSizes(SurfaceTexture.class));
            // Returns at once; the result reaches stateCallback on the camera thread.
            manager.openCamera(cameraId, stateCallback, cameraHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            camera2Listener.onCameraError(e);
        }
    }

    /**
     * Order: session, then device, then encoder, whose stop joins the drain thread before the
     * codec is stopped, then the preview surface, once nothing writes into it.
     */
    private synchronized void closeCamera() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        requestBuilder = null;
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
            // Reported only when a device was actually stored, so repeated calls report once.
            camera2Listener.onCameraClosed();
        }
        stopEncoder();
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
    }

    /**
     * Degrees to turn the camera image so it stands upright at the display's rotation.
     */
    private int displayOrientation(int sensorOrientation) {
        // Example: rotation 1 (90 degrees) on a back sensor at 90 gives (90 - 90 + 360) % 360 = 0.
        // A front sensor at 270 with rotation 0 gives (360 - 270) % 360 = 90; the front case turns
        // the other way because its image is mirrored.
        int degrees = rotation * 90;
        if (isMirror) {
            return (360 - (sensorOrientation + degrees) % 360) % 360;
        }
        return (sensorOrientation - degrees + 360) % 360;
    }

    /**
     * The largest camera size, no larger than the preview view nor 1920x1080, whose shape is
     * closest to 16:9, the shape the preview is shown in.
     */
    private Size choosePreviewSize(Size[] sizes) {
        if (sizes == null) {
            return DEFAULT_SIZE;
        }
        // Limits use the view's longer and shorter sides, so its orientation does not matter. A
        // 2400x1080 view gives limits of 1920x1080.
        int maxWidth = Math.min(MAX_WIDTH, Math.max(previewViewSize.x, previewViewSize.y));
        int maxHeight = Math.min(MAX_HEIGHT, Math.min(previewViewSize.x, previewViewSize.y));
        Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Size size : sizes) {
            if (size.getWidth() > maxWidth || size.getHeight() > maxHeight) {
                continue;
            }
            float diff = Math.abs((float) size.getWidth() / size.getHeight() - 16f / 9f);
            // Aspect differences within 0.01 of the best count as a tie, and the larger area wins
            // the tie. Both 1280x720 and 1920x1080 differ by 0, so 1920x1080 is chosen; 1440x1080
            // differs by about 0.44 and loses.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.getWidth() * size.getHeight() > best.getWidth() * best.getHeight())) {
                best = size;
                bestDiff = diff;
            }
        }
        // When every size exceeds the limits, or the array is empty, the 1280x720 default is
        // returned without checking it against the limits.
        return best == null ? DEFAULT_SIZE : best;
    }

    /**
     * Shows the camera on the preview and feeds the encoder, both from one repeating request.
     */
    private void createSession() {
        // Called from onOpened with the lock held.
        SurfaceTexture texture = texture();
        if (texture == null) {
            return;
        }
        // The preview buffers get the chosen size, the same size the encoder is configured with.
        texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        previewSurface = new Surface(texture);
        // Started before the target list is built so that its input surface can be added. If the
        // encoder fails, encoderSurface stays null and only the preview is captured.
        startEncoder();
        List<Surface> targets = new ArrayList<>();
        targets.add(previewSurface);
        if (encoderSurface != null) {
            targets.add(encoderSurface);
        }
        try {
            // The record template suits a steady video stream; the same request feeds both the
            // preview and the encoder.
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            for (Surface target : targets) {
                requestBuilder.addTarget(target);
            }
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            requestBuilder.set(CaptureRequest.FLASH_MODE,
                    isStartFlash && flashAvailable ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            // The session is created with the same surfaces that were added to the request.
            cameraDevice.createCaptureSession(targets, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    synchronized (Camera2Helper.this) {
                        // closeCamera clears cameraDevice; a session that finishes configuring
                        // after that is closed instead of kept.
                        if (cameraDevice == null) {
                            session.close();
                            return;
                        }
                        captureSession = session;
                        setRepeatingRequest();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    camera2Listener.onCameraError(new Exception("capture session not configured"));
                }
            }, cameraHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            camera2Listener.onCameraError(e);
        }
    }

    /**
     * Prefers the view's current texture and falls back to the one stored by the availability
     * callback.
     */
    private SurfaceTexture texture() {
        return textureView.isAvailable() ? textureView.getSurfaceTexture() : surfaceTexture;
    }

    /**
     * The callers hold the lock and have made sure that captureSession and requestBuilder are set.
     * No per-frame capture results are requested.
     */
    private void setRepeatingRequest() {
        try {
            captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            camera2Listener.onCameraError(e);
        }
    }

    private void startEncoder() {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME, previewSize.getWidth(), previewSize.getHeight());
            // The surface color format makes the encoder take its input from createInputSurface
            // instead of from queued buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            // Asks for a key frame about every second, in addition to the ones requested from
            // drainEncoder.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(MIME);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec requires the input surface to be created after configure and before
            // start.
            encoderSurface = encoder.createInputSurface();
            encoder.start();
        } catch (Exception e) {
            Log.e(TAG, "startEncoder failed", e);
            // Cleans up whatever was created before the failure; encoderSurface is null
            // afterwards.
            stopEncoder();
            return;
        }
        encoding = true;
        // The thread keeps its own reference to this codec, independent of later changes to the
        // encoder field.
        final MediaCodec codec = encoder;
        encoderThread = new Thread(() -> drainEncoder(codec), "Camera2Encoder");
        encoderThread.start();
    }

    private void stopEncoder() {
        // The drain loop waits at most 10 ms per dequeue, so it normally sees this flag quickly;
        // join gives it up to one second.
        encoding = false;
        if (encoderThread != null) {
            try {
                encoderThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            encoderThread = null;
        }
        if (encoder != null) {
            try {
                // stop can throw when the codec is already in an error state; release still runs
                // after it.
                encoder.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stopEncoder", e);
            }
            encoder.release();
            encoder = null;
        }
        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }
    }

    /**
     * Sends the codec config always (screenshare keeps it) and the frames while started.
     */
    private void drainEncoder(MediaCodec codec) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long lastSyncRequest = 0;
        while (encoding) {
            int index;
            try {
                // The timeout is in microseconds: 10000 is 10 ms, so the loop checks encoding at
                // least that often.
                index = codec.dequeueOutputBuffer(info, 10000);
            } catch (IllegalStateException e) {
                Log.e(TAG, "drainEncoder", e);
                return;
            }
            // Negative results (try later, format changed, buffers changed) carry no data and are
            // skipped.
            if (index < 0) {
                continue;
            }
            ByteBuffer buffer = codec.getOutputBuffer(index);
            boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
            // Codec config goes out even while paused; frames go out only while started; empty
            // buffers are never sent.
            if (buffer != null && info.size > 0 && (config || isStart)) {
                boolean key = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                screenshare share = screenshare.GetInstance();
                // Marked only when sendOutput accepted a key frame.
                if (share.sendOutput(screenshare.TYPE_VIDEO, buffer, info) && key) {
                    isHasIFRAM = true;
                }
                long now = System.currentTimeMillis();
                // Checked only when a buffer was sent. Waiting requests are spaced by more than
                // 500 ms: with the last request at 600 ms, a check at 1000 ms (a gap of 400) asks
                // for nothing and one at 1200 ms (a gap of 600) asks again.
                if (syncRequested || (share.isWaitKeyFrame() && now - lastSyncRequest > SYNC_REQUEST_GAP_MS)) {
                    syncRequested = false;
                    lastSyncRequest = now;
                    Bundle params = new Bundle();
                    params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                    codec.setParameters(params);
                }
            }
            // Every dequeued buffer is returned, sent or not, or the encoder would run out of
            // output buffers.
            codec.releaseOutputBuffer(index, false);
        }
    }

    /**
     * specificCameraId and rotation are optional: null means the first listed camera, and 0 means
     * Surface.ROTATION_0.
     */
    public static final class Builder {
        private Camera2Listener camera2Listener;
        private Point previewViewSize;
        private String specificCameraId;
        private Context context;
        private TextureView previewView;
        private int rotation;

        public Builder cameraListener(Camera2Listener camera2Listener) {
            this.camera2Listener = camera2Listener;
            return this;
        }

        /**
         * The size the preview is shown at, width and height as the camera sees them (landscape).
         */
        public Builder previewViewSize(Point previewViewSize) {
            this.previewViewSize = previewViewSize;
            return this;
        }

        public Builder specificCameraId(String specificCameraId) {
            this.specificCameraId = specificCameraId;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder previewOn(TextureView previewView) {
            this.previewView = previewView;
            return this;
        }

        /**
         * The display rotation, one of the Surface.ROTATION_* values.
         */
        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Camera2Helper build() {
            if (camera2Listener == null || previewViewSize == null || context == null || previewView == null) {
                throw new IllegalStateException("cameraListener, previewViewSize, context and previewOn are required");
            }
            return new Camera2Helper(this);
        }
    }
}
