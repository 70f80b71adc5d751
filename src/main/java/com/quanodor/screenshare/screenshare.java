package com.quanodor.screenshare;

import android.media.MediaCodec;
import android.util.Log;

import com.quanodor.screenshare.business.DataInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The stream link to the receiver: one UDP socket bound to the local port. Encoded frames from the
 * encoders go to {ip, port}; frames the receiver sends to the local port (its desktop) are
 * reassembled and queued as DataInfo for VideoDecoder.
 * <p>
 * Each datagram is a 20-byte big-endian header and a slice of one frame:
 * magic 'W' (1 byte), type (1 byte: 0 hello, 1 H.264 video, 2 AAC audio), flags (1 byte: 1 codec
 * config, 2 key frame), 0 (1 byte), frame sequence per type (int), pts in microseconds (long),
 * fragment index (unsigned short), fragment count (unsigned short).
 */
public class screenshare {
    private static final String TAG = "screenshare";

    public static final int TYPE_HELLO = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int FLAG_CONFIG = 1;
    public static final int FLAG_KEY = 2;

    private static final byte MAGIC = 'W';
    private static final int HEADER_SIZE = 20;
    private static final int MAX_PACKET = 1472;
    private static final int MAX_PAYLOAD = MAX_PACKET - HEADER_SIZE;
    private static final int QUEUE_SIZE = 60;

    private static screenshare instance;

    private DatagramSocket socket;
    private InetSocketAddress remote;
    private Thread receiveThread;
    private volatile boolean running;

    private final Object sendLock = new Object();
    private final byte[][] configs = new byte[3][];
    private final boolean[] configSent = new boolean[3];
    private final int[] sequence = new int[3];
    private boolean keySent;

    private final LinkedBlockingQueue<DataInfo> videoQueue = new LinkedBlockingQueue<>(QUEUE_SIZE);
    private volatile byte[] receivedConfig;

    private screenshare() {
    }

    public static synchronized screenshare GetInstance() {
        if (instance == null) {
            instance = new screenshare();
        }
        return instance;
    }

    /**
     * Binds localPort (any free port if it is taken), sends one hello datagram to {ip, port} so the
     * receiver learns this socket's address, and starts receiving. A running link is stopped first.
     */
    public synchronized void Start(int localPort, String ip, int port) {
        Stop();
        try {
            DatagramSocket s = new DatagramSocket(null);
            s.setReuseAddress(true);
            try {
                s.bind(new InetSocketAddress(localPort));
            } catch (SocketException e) {
                Log.e(TAG, "Start: port " + localPort + " is taken, binding any port", e);
                s.close();
                s = new DatagramSocket();
            }
            s.setReceiveBufferSize(1024 * 1024);
            s.setSendBufferSize(1024 * 1024);
            remote = new InetSocketAddress(ip, port);
            synchronized (sendLock) {
                socket = s;
                configSent[TYPE_VIDEO] = false;
                configSent[TYPE_AUDIO] = false;
                keySent = false;
                send(TYPE_HELLO, 0, 0, new byte[0], 0, 0);
            }
            running = true;
            final DatagramSocket recvSocket = s;
            receiveThread = new Thread(() -> receiveLoop(recvSocket), "screenshare-recv");
            receiveThread.start();
            Log.i(TAG, "Start: " + s.getLocalPort() + " -> " + ip + ":" + port);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "Start failed", e);
            running = false;
            remote = null;
        }
    }

    public synchronized void Stop() {
        running = false;
        synchronized (sendLock) {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        }
        if (receiveThread != null) {
            receiveThread.interrupt();
            receiveThread = null;
        }
        remote = null;
        videoQueue.clear();
        receivedConfig = null;
    }

    public boolean isStart() {
        return running;
    }

    /**
     * True while the link runs and no video key frame has been sent since it started; encoders
     * then ask their codec for one.
     */
    public boolean isWaitKeyFrame() {
        synchronized (sendLock) {
            return running && !keySent;
        }
    }

    /**
     * Sends one output buffer of an encoder, with the codec's config flag and, for video, its
     * key-frame flag.
     */
    public boolean sendOutput(int type, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        byte[] frame = new byte[info.size];
        buffer.position(info.offset);
        buffer.get(frame, 0, info.size);
        int flags = ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 ? FLAG_CONFIG : 0)
                | (type == TYPE_VIDEO && (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? FLAG_KEY : 0);
        return sendFrame(type, flags, frame, 0, info.size, info.presentationTimeUs);
    }

    /**
     * Hands one encoded frame to the link. A codec config is kept and sent again before the first
     * frame of its type after each Start; video frames before the first key frame are dropped.
     *
     * @return whether the frame went out
     */
    public boolean sendFrame(int type, int flags, byte[] data, int offset, int length, long ptsUs) {
        synchronized (sendLock) {
            if ((flags & FLAG_CONFIG) != 0) {
                configs[type] = new byte[length];
                System.arraycopy(data, offset, configs[type], 0, length);
                configSent[type] = false;
            }
            if (socket == null) {
                return false;
            }
            if ((flags & FLAG_CONFIG) == 0) {
                if (type == TYPE_VIDEO && !keySent) {
                    if ((flags & FLAG_KEY) == 0) {
                        return false;
                    }
                    keySent = true;
                }
                if (!configSent[type] && configs[type] != null) {
                    configSent[type] = send(type, FLAG_CONFIG, ptsUs, configs[type], 0, configs[type].length);
                }
                return send(type, flags, ptsUs, data, offset, length);
            }
            configSent[type] = send(type, FLAG_CONFIG, ptsUs, data, offset, length);
            return configSent[type];
        }
    }

    private boolean send(int type, int flags, long ptsUs, byte[] data, int offset, int length) {
        DatagramSocket s = socket;
        InetSocketAddress to = remote;
        if (s == null || to == null) {
            return false;
        }
        int count = Math.max(1, (length + MAX_PAYLOAD - 1) / MAX_PAYLOAD);
        int seq = sequence[type]++;
        try {
            for (int i = 0; i < count; i++) {
                int start = i * MAX_PAYLOAD;
                int len = Math.min(MAX_PAYLOAD, length - start);
                ByteBuffer packet = ByteBuffer.allocate(HEADER_SIZE + len);
                packet.put(MAGIC).put((byte) type).put((byte) flags).put((byte) 0)
                        .putInt(seq).putLong(ptsUs)
                        .putShort((short) i).putShort((short) count)
                        .put(data, offset + start, len);
                s.send(new DatagramPacket(packet.array(), packet.capacity(), to));
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "send failed", e);
            return false;
        }
    }

    /**
     * Reassembles the video frames the receiver sends. A frame whose fragments do not all arrive
     * in order is dropped.
     */
    private void receiveLoop(DatagramSocket s) {
        byte[] buf = new byte[65536];
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int frameSeq = -1;
        int nextIndex = 0;
        while (running && !s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                break;
            }
            if (packet.getLength() < HEADER_SIZE) {
                continue;
            }
            ByteBuffer header = ByteBuffer.wrap(buf, 0, HEADER_SIZE);
            if (header.get() != MAGIC || header.get() != TYPE_VIDEO) {
                continue;
            }
            int flags = header.get();
            header.get();
            int seq = header.getInt();
            header.getLong();
            int index = header.getShort() & 0xffff;
            int count = header.getShort() & 0xffff;
            if (index == 0) {
                frame.reset();
                frameSeq = seq;
                nextIndex = 0;
            }
            if (seq != frameSeq || index != nextIndex) {
                frameSeq = -1;
                continue;
            }
            frame.write(buf, HEADER_SIZE, packet.getLength() - HEADER_SIZE);
            nextIndex++;
            if (nextIndex == count) {
                byte[] data = frame.toByteArray();
                if ((flags & FLAG_CONFIG) != 0) {
                    receivedConfig = data;
                }
                DataInfo info = new DataInfo(data, System.currentTimeMillis());
                while (!videoQueue.offer(info)) {
                    videoQueue.poll();
                }
                frameSeq = -1;
            }
        }
    }

    /**
     * The last codec config received since Start, or null.
     */
    byte[] getReceivedConfig() {
        return receivedConfig;
    }

    /**
     * Takes the next received video frame, waiting up to timeoutMs; null when none came.
     */
    DataInfo takeVideo(long timeoutMs) throws InterruptedException {
        return videoQueue.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }
}
