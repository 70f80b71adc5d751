/*
 * Listens for UDP datagrams on port 21059 and collects the devices they announce, reporting them
 * once listening stops. A subclass supplies onSearchStart and onSearchFinish. run calls
 * onSearchStart, binds a reusable, broadcast-enabled socket, and passes each received packet to
 * parsePack until close clears isRun. Each packet holds a 4-byte length prefix followed by that
 * many bytes of UTF-8 JSON, which is decoded into a DevicesBean keyed by the sender's IP.
 * onSearchFinish is called from the finally block, so it runs with whatever was found even when
 * binding or receiving fails.
 */
package org.wx.share.udp;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.wx.share.utils.PackageUtil;
import org.wx.share.utils.PinyinUtil;

public abstract class DeviceSearch extends Thread {

    private final static String TAG = DeviceSearch.class.getSimpleName();
    /**
     * Volatile because close is called from another thread while run polls the flag. The loop sees
     * the change only after the current receive returns or times out, so stopping can lag by up to
     * the receive timeout.
     */
    private volatile boolean isRun = true;
    /**
     * Chooses the receive timeout, 4000 ms instead of RECEIVE_TIME_OUT. It is read once when run
     * starts, so setting it after the search has begun does not affect that search.
     */
    private boolean isCapture = false; // 捕捉 设备时长延长

    public final static int DEVICE_FIND_PORT = 21059; // 默认设备广播服务端口 21059
    public final static int RECEIVE_TIME_OUT = 1500; // 设备查找超时时间

    /**
     * Written only by parsePack on the run thread, then copied into a sorted set when the search
     * ends.
     */
    private Set<DevicesBean> mDeviceSet = new HashSet<>(); // 找到的设备


    public abstract void onSearchStart();

    public abstract void onSearchFinish(Set<DevicesBean> devices);

    /**
     * 停止搜索设备
     */
    public void close() {
        this.isRun = false;
    }

    public void setisCapture(boolean isCapture) {
        this.isCapture = isCapture;
    }


    @Override
    public void run() {
        DatagramSocket socket = null;
        try {
            Log.i(TAG, "开始");
            onSearchStart(); // 返回开始广播
            // 创建未绑定的数据报套接字
            socket = new DatagramSocket(null);
            // 是否重用地址
            socket.setReuseAddress(true);
            // 是否广播
            socket.setBroadcast(true);
            socket.bind(new InetSocketAddress(DEVICE_FIND_PORT));
            if (!isCapture) {
                socket.setSoTimeout(RECEIVE_TIME_OUT); // 设置超时时间
            } else {
                socket.setSoTimeout(4000); // 设置延长时间
            }
            // One buffer and packet are reused for every receive, and parsePack copies out what it
            // needs before the next receive overwrites them.
            byte[] receiveBuf = new byte[1024];
            DatagramPacket receivePacket = new DatagramPacket(receiveBuf, receiveBuf.length);
            // A timeout does not end the loop; it only lets the loop recheck isRun. Any other
            // IOException escapes to the outer catch and finishes the search.
            while (isRun) {
                try {
                    socket.receive(receivePacket);
                    // 解析包
                    parsePack(receivePacket);
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    Log.i(TAG, "   异常：SocketTimeoutException " + e.getMessage());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, " 异常：IOException " + e.getMessage());
        } finally {
            if (socket != null) {
                //关闭连接
                socket.close();
                Log.i(TAG, "finally socket.close()");
            }
            // The comparison is reversed (o2 before o1), so devices are sorted by pinyin name in
            // descending order. Two devices whose names give the same pinyin are told apart by
            // their IP, so both are kept.
            Set<DevicesBean> set = new TreeSet<>((o1, o2) -> {
                String name1 = PinyinUtil.toPinyin(o2.getName());
                String name2 = PinyinUtil.toPinyin(o1.getName());
                return name1.equals(name2) ? o2.getIp().compareTo(o1.getIp()) : name1.compareTo(name2);
            });
            set.addAll(mDeviceSet);
            onSearchFinish(set);// 返回结束广播
        }
    }

    private void parsePack(DatagramPacket packet) {
        if (packet != null && packet.getAddress() != null) {
            // Frame check: more than 4 bytes are needed, and the decoded length must be
            // non-negative and fit in the remaining bytes. For example, a 54-byte packet whose
            // prefix decodes to 50 is accepted, while a prefix of 60 exceeds 54−4 and the packet
            // is ignored.
            if (packet.getLength() > 4) {
                byte[] lenBuf = new byte[4];
                System.arraycopy(packet.getData(), 0, lenBuf, 0, 4);
                int len = PackageUtil.byteArrayToInt(lenBuf);
                if (len >= 0) {
                    String ipAddr = packet.getAddress().getHostAddress();
                    int port = packet.getPort();

                    try {
                        if (len > packet.getLength() - 4) {
                            return;
                        }
                        byte[] infoBuf = new byte[len];
                        System.arraycopy(packet.getData(), 4, infoBuf, 0, len);
                        // Any failure while parsing or storing is caught below, and only this
                        // packet is dropped; earlier entries stay.
                        DevicesBean bean = JSON.parseObject(new String(infoBuf, StandardCharsets.UTF_8), DevicesBean.class);
                        bean.setIp(ipAddr);
                        // 删除重复ip
                        for (DevicesBean old : mDeviceSet) {
                            if (old.getIp().equals(ipAddr)) {
                                mDeviceSet.remove(old);
                                break;
                            }
                        }
                        mDeviceSet.add(bean); // 存入set
                        Log.i(TAG, "找到设备：" + bean.getName() + "  ip:" + bean.getIp() + " port=" + bean.getPort() + " code=" + bean.getCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


}
