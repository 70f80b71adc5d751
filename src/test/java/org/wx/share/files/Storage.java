package org.wx.share.files;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Random;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The phone's storage as the pickers see it: files under external storage, indexed by the MediaStore stand-in. */
public final class Storage {
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Storage() {
    }

    /** The MediaStore stand-in answers for "media"; with granted, the user has allowed storage. */
    public static void mediaStore(boolean granted) {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
    }

    /** A file under external storage, last modified on 2024-05-dd at minute of the day (local time). */
    public static File put(String path, byte[] bytes, int day, int minute) {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try {
            Files.write(f.toPath(), bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MAY, day, minute / 60, minute % 60);
        f.setLastModified(c.getTimeInMillis());
        return f;
    }

    public static byte[] random(int size, long seed) {
        byte[] b = new byte[size];
        new Random(seed).nextBytes(b);
        return b;
    }

    /** An 8 kHz, 8-bit mono WAV of the given length. */
    public static byte[] wav(int seconds) {
        int n = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n).put(random(n, seconds));
        return b.array();
    }

    /** An MP4 of the given length: ftyp, a moov with its movie header (time scale 1000), and media data. */
    public static byte[] mp4(int seconds, int data) {
        ByteBuffer b = ByteBuffer.allocate(20 + 116 + 8 + data);
        b.putInt(20).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isom".getBytes(StandardCharsets.US_ASCII));
        b.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII))
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000).position(b.position() + 80);
        b.putInt(8 + data).put("mdat".getBytes(StandardCharsets.US_ASCII)).put(random(data, seconds));
        return b.array();
    }

    public static String md5(File f) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
