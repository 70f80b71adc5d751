package com.quanodor.screenshare;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.quanodor.screenshare.business.DataInfo;

import java.nio.ByteBuffer;

/**
 * Decodes the H.264 desktop stream that screenshare receives onto a Surface. inits starts it once
 * the surface exists, destory ends it when the surface goes.
 */
public class VideoDecoder {
    private static final String TAG = "VideoDecoder";
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int WIDTH = 1920;
    private static final int HEIGHT = 1080;
    private static final int NAL_SPS = 7;

    private final Surface surface;
    private MediaCodec codec;
    private Thread thread;
    private volatile boolean running;

    public VideoDecoder(Surface surface) {
        this.surface = surface;
    }

    public void inits() {
        destory();
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME, WIDTH, HEIGHT);
            codec = MediaCodec.createDecoderByType(MIME);
            codec.configure(format, surface, null, 0);
            codec.start();
        } catch (Exception e) {
            Log.e(TAG, "inits failed", e);
            destory();
            return;
        }
        running = true;
        thread = new Thread(this::decode, "VideoDecoder");
        thread.start();
    }

    public void destory() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "destory", e);
            }
            codec.release();
            codec = null;
        }
    }

    /**
     * Starts with the codec config received before the surface existed, then feeds each received
     * frame and renders what the codec puts out.
     */
    private void decode() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        screenshare share = screenshare.GetInstance();
        byte[] config = share.getReceivedConfig();
        try {
            if (config != null) {
                queue(config, System.currentTimeMillis(), info);
            }
            while (running) {
                DataInfo data = share.takeVideo(10);
                if (data != null) {
                    queue(data.mDataBytes, data.receivedDataTime, info);
                }
                render(info);
            }
        } catch (InterruptedException e) {
            Log.i(TAG, "decode stopped");
        } catch (IllegalStateException e) {
            Log.e(TAG, "decode", e);
        }
    }

    private void render(MediaCodec.BufferInfo info) {
        int out;
        while ((out = codec.dequeueOutputBuffer(info, 0)) >= 0) {
            codec.releaseOutputBuffer(out, true);
        }
    }

    private void queue(byte[] data, long timeMs, MediaCodec.BufferInfo info) {
        int in = -1;
        while (running && in < 0) {
            in = codec.dequeueInputBuffer(10000);
            if (in < 0) {
                render(info);
            }
        }
        if (in < 0) {
            return;
        }
        ByteBuffer input = codec.getInputBuffer(in);
        input.clear();
        input.put(data, 0, Math.min(data.length, input.remaining()));
        int flags = isConfig(data) ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0;
        codec.queueInputBuffer(in, 0, input.position(), timeMs * 1000, flags);
    }

    /**
     * A frame is the codec config when its first NAL unit, after the Annex-B start code, is an SPS.
     */
    private static boolean isConfig(byte[] data) {
        int i = 0;
        while (i < data.length - 1 && data[i] == 0) {
            i++;
        }
        return i >= 2 && i < data.length - 1 && data[i] == 1 && (data[i + 1] & 0x1f) == NAL_SPS;
    }
}
