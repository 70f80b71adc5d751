// Stand-in for the phone's MediaStore (the system media provider, authority "media"): answers queries from the real files under external storage.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Each query indexes the files under external storage into an in-memory table (the MediaStore
 * columns the app reads) and runs the query on it, so projection, selection, its arguments and the
 * sort order work as on a phone. content://media/external/{images,audio,video}/media hold one
 * media type each; content://media/external/file holds every file.
 */
public class MediaProvider extends ContentProvider {

    /** Extension, MIME type. */
    private static final String[] TYPES = {
            "jpg image/jpeg", "jpeg image/jpeg", "png image/png", "gif image/gif",
            "mp4 video/mp4", "mov video/quicktime", "avi video/x-msvideo",
            "mp3 audio/mpeg", "wav audio/x-wav", "aac audio/aac", "midi audio/midi",
            "txt text/plain", "pdf application/pdf", "doc application/msword",
            "ppt application/vnd.ms-powerpoint", "xls application/vnd.ms-excel",
            "docx application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "pptx application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "xlsx application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Each query builds a new in-memory table by walking external storage. Android's media
        // provider instead keeps a lasting database that its media scanner keeps up to date.
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
                + " date_modified INTEGER, duration INTEGER, mime_type TEXT, media_type INTEGER)");
        index(Environment.getExternalStorageDirectory(), db);
        List<String> segments = uri.getPathSegments();
        int type = segments.size() < 2 ? -1 : Arrays.asList("", "images", "audio", "video").indexOf(segments.get(1));
        List<String> args = new ArrayList<>();
        if (type > 0) {
            selection = "media_type = ?" + (selection == null ? "" : " AND (" + selection + ")");
            args.add(String.valueOf(type));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        Cursor cursor = db.query("files", projection, selection, args.toArray(new String[0]), null, null, sortOrder);
        return new CursorWrapper(cursor) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
    }

    private static void index(File dir, SQLiteDatabase db) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                index(f, db);
                continue;
            }
            String name = f.getName();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            String mime = null;
            for (String t : TYPES) {
                if (t.startsWith(ext + " ")) {
                    mime = t.substring(ext.length() + 1);
                }
            }
            String kind = mime == null ? "" : mime.substring(0, mime.indexOf('/'));
            ContentValues v = new ContentValues();
            v.put("_data", f.getAbsolutePath());
            v.put("_display_name", name);
            v.put("_size", f.length());
            v.put("date_modified", f.lastModified() / 1000);
            v.put("duration", kind.equals("audio") || kind.equals("video") ? durationMs(f) : 0);
            v.put("mime_type", mime);
            v.put("media_type", Math.max(0, Arrays.asList("", "image", "audio", "video").indexOf(kind)));
            db.insert("files", null, v);
        }
    }

    /**
     * The length a player would show: from a WAV header (byte rate) or an MP4 movie header
     * (mvhd, version 0: time scale and duration); 0 when neither is found.
     */
    static long durationMs(File f) {
        byte[] h = new byte[(int) Math.min(f.length(), 4096)];
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            in.readFully(h);
        } catch (IOException e) {
            return 0;
        }
        String head = new String(h, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (head.startsWith("RIFF") && head.startsWith("WAVE", 8) && h.length >= 44) {
            long byteRate = (h[28] & 0xFF) | (h[29] & 0xFF) << 8 | (h[30] & 0xFF) << 16 | (long) (h[31] & 0xFF) << 24;
            return byteRate == 0 ? 0 : (f.length() - 44) * 1000 / byteRate;
        }
        int i = head.indexOf("mvhd");
        if (i >= 0 && i + 24 <= h.length && h[i + 4] == 0) {
            long scale = be(h, i + 16);
            return scale == 0 ? 0 : be(h, i + 20) * 1000 / scale;
        }
        return 0;
    }

    private static long be(byte[] b, int at) {
        return (long) (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | (b[at + 3] & 0xFF);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike Android's media provider, which returns a MIME type for
        // its media URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing and gives null, unlike Android's media provider, which adds a row and
        // returns its URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports 0 rows, unlike Android's media provider.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports 0 rows, unlike Android's media provider.
        return 0;
    }
}
