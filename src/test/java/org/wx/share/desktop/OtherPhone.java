package org.wx.share.desktop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.wx.share.Phone;

/** A second phone on the receiver stand-in's signalling link, speaking its frames: logged in, in the room. */
final class OtherPhone implements AutoCloseable {
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private final String user, receiverId;
    private int next;

    OtherPhone(String user) throws IOException {
        JSONObject status = Phone.receiverStatus();
        this.user = user;
        receiverId = status.getString("id");
        socket = new Socket(Phone.RECEIVER_IP, status.getIntValue("port"));
        socket.setSoTimeout(5000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
        send("LOGIN\t" + user + "\t" + user + "\tother\t1", "");
        send("JOIN\t" + status.getString("roomId"), "");
    }

    /** A request of the given type to the receiver; the code of its answer. */
    int request(int type) throws IOException {
        String id = user + "-" + ++next;
        send("MSG\t" + receiverId + "\t" + id + "\t5\t0", JSON.toJSONString(new JSONObject()
                .fluentPut("type", type).fluentPut("userId", user).fluentPut("nickName", user).fluentPut("id", id)
                .fluentPut("data", new JSONObject())));
        while (true) {
            String frame = frame();
            String[] head = frame.substring(0, frame.indexOf('\n')).split("\t");
            if (head[0].equals("MSG") && head[4].equals("6")) {
                JSONObject reply = JSON.parseObject(frame.substring(frame.indexOf('\n') + 1));
                if (id.equals(reply.getString("id"))) {
                    return reply.getIntValue("code");
                }
            }
        }
    }

    /** The next frame from the receiver, header and body. */
    private String frame() throws IOException {
        byte[] f = new byte[in.readInt()];
        in.readFully(f);
        return new String(f, StandardCharsets.UTF_8);
    }

    private void send(String head, String body) throws IOException {
        byte[] h = head.getBytes(StandardCharsets.UTF_8);
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        out.writeInt(h.length + 1 + b.length);
        out.write(h);
        out.write('\n');
        out.write(b);
        out.flush();
    }

    /** Logs out and waits for the receiver's LOGOUT reply, so that it has let go of what this phone held. */
    @Override
    public void close() throws IOException {
        send("LOGOUT", "");
        try {
            while (!frame().startsWith("LOGOUT\t")) {
                // the frames that came before the reply
            }
        } finally {
            socket.close();
        }
    }
}
