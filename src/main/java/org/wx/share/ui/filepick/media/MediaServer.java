/*
 * Serves one local media file over HTTP by extending NanoHTTPD. setParam records the file path,
 * metadata and MIME type, and it must run before any request, because serve reads strFile and
 * MIMETYPE directly. serve looks for a range header. When one is present, getPartialResponse
 * parses it and answers 206 with Content-Range. Otherwise responseVideoStream sends the whole file
 * with 200. mFileInputStream keeps the stream behind the latest range response so that clearStream
 * can close it.
 */
package org.wx.share.ui.filepick.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.wx.share.nanohttpd.protocols.http.IHTTPSession;
import org.wx.share.nanohttpd.protocols.http.NanoHTTPD;
import org.wx.share.nanohttpd.protocols.http.response.Response;
import org.wx.share.nanohttpd.protocols.http.response.Status;
import org.wx.share.ui.filepick.FileItem;
import org.wx.share.utils.LogUtils;

public class MediaServer extends NanoHTTPD {

    /**
     * Log tag for every message except the missing-file message in responseVideoStream, which uses
     * its own literal tag.
     */
    private String tag = this.getClass().getSimpleName();
    private static String AUDIOTYPE = "audio/*";
    private static String VIDEOTYPE = "video/*";

    /**
     * Replaced on each range response; the full-file path opens a local stream instead and never
     * sets this field.
     */
    private FileInputStream mFileInputStream = null;
    private String MIMETYPE = null;
    private String strFile = null;

    private FileItem mFItem = new FileItem();

    public MediaServer(int port) {
        super(port);
    }

    public MediaServer(String hostname, int port) {
        super(hostname, port);
    }

    /**
     * Does nothing when no range stream is held, and nulls the field after closing so that a
     * second call is a no-op.
     */
    public void clearStream() throws IOException {
        if (mFileInputStream != null) {
            mFileInputStream.close();
            mFileInputStream = null;
        }
    }

    public FileItem getFileInfo(){
        return mFItem;
    }

    /**
     * The int type both selects the MIME type and is passed to setFileSize; path becomes the file
     * served by every later request.
     */
    public void setParam(String path, String name, String time, int type) {
        mFItem.setPath(path);
        mFItem.setName(name);
        mFItem.setTimelen(time);
        mFItem.setFileSize(type);
        // type 2 is audio, everything else is served as video
        if (type == 2) {
            MIMETYPE = AUDIOTYPE;
        } else {
            MIMETYPE = VIDEOTYPE;
        }
        strFile = path;
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Each header is logged until the range header is found. The match is against the
        // lowercase key "range", so differently cased keys fall through to the full response.
        Map<String, String> headers = session.getHeaders();
        String value = null;
        for (String key : headers.keySet())
        {
            LogUtils.i(tag, "  "+key+":"+headers.get(key));
            if ("range".equals(key)) {
                value = headers.get(key);
                break;
            }
        }

        // An IOException while opening or skipping the file drops back to a full 200 response
        // instead of failing the request.
        if (value != null) {
            try {
                return getPartialResponse(value);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtils.w(tag, "Not support range");
        return responseVideoStream();
    }

    /**
     * Example on a 1000-byte file: "bytes=100-199" gives start 100, end 199, contentLen 100 and
     * Content-Range "bytes 100-199/1000".
     */
    private Response getPartialResponse(String value) throws IOException {
        value = value.trim();
        // Any unit other than bytes gets the whole file.
        if (!value.startsWith("bytes=")) {
            return responseVideoStream();
        }
        value = value.substring("bytes=".length()); // 'bytes=' 之后为用户请求的内容

        String path = strFile;
        File file = new File(path);
        // A missing file yields a null response rather than an error status.
        if(!file.exists()){
            LogUtils.e(tag,"File not exit!");
            return null;
        }
        // Only the newest stream is tracked; an earlier one still feeds its own response, which
        // closes it when sent.

        long fileLen = file.length();
        long start = 0;
        long end = fileLen-1;
        long totalLen = fileLen;
        try {
            // Example: "-200" on 1000 bytes gives start 800, and end stays 999.
            if (value.startsWith("-")) {
                // suffix range: the last N bytes of the file
                start = totalLen - Long.parseLong(value.substring(1));
            } else {
                // For "500-", split drops the trailing empty part, so ranges has one element and
                // end keeps its default of fileLen-1.
                String[] ranges = value.split("-");
                start = Long.parseLong(ranges[0]);
                if (ranges.length > 1) {
                    end = Long.parseLong(ranges[1]);
                }
            }
        } catch (NumberFormatException e) {
            // Non-numeric bounds, and a multi-range such as "0-1,5-9", end up here and get 400.
            LogUtils.e(tag, "Invalid range: " + value);
            return Response.newFixedLengthResponse(Status.BAD_REQUEST, "text/plain", "Has closed");
        }

        // Example: "-5000" on 1000 bytes gives start -4000, which is clamped to 0, so the whole
        // file is served.
        if (start < 0) {
            start = 0;
        }
        if (end > totalLen - 1) {
            end = totalLen - 1;
        }

        LogUtils.w(tag, value + " "+ start + " " + end + " " + totalLen);
        // Example: "bytes=2000-" on 1000 bytes gives start 2000 and end 999, so the request gets
        // 400.
        if (start <= end) {
            final long contentLen = end - start + 1;
            mFileInputStream = new FileInputStream(file);
            // skip moves the stream to start, and contentLen caps how many bytes the response
            // reads from there.
            if (start != 0) {
                mFileInputStream.skip(start);
            }

            LogUtils.w(tag, value + " "+ start + " " + end + " " + totalLen);
            Response response = Response.newFixedLengthResponse(Status.PARTIAL_CONTENT, MIMETYPE, mFileInputStream, contentLen);
            response.addHeader("Content-Length", contentLen + "");
            response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + totalLen);
            response.addHeader("Content-Type", MIMETYPE);
            return response;
        } else {
            LogUtils.e(tag, "start=" + start + " > end=" + end);
            return Response.newFixedLengthResponse(Status.BAD_REQUEST, "text/plain", "Has closed");
        }
    }

    /**
     * Sends the whole file with status 200 and the MIME type chosen in setParam.
     */
    private Response responseVideoStream() {
        try {
            String path = strFile;
            File file = new File(path);
            if(!file.exists()){
                LogUtils.e("jsj","File not exit!");
                return null;
            }
            FileInputStream inputStream = new FileInputStream(file);

            // available() on a fresh FileInputStream reports the bytes left to read. If it throws,
            // the length stays 0.
            long totalLen = 0;
            try {
                totalLen = inputStream.available();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return Response.newFixedLengthResponse(Status.OK, MIMETYPE, inputStream, totalLen);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return response404();
        }
    }

    /**
     * The single-argument factory is given only the HTML body.
     */
    private Response response404() {
        String error = "<!DOCTYPE html><html><body>" + "Sorry, Can't Found url !" + "</body></html>\n";
        return Response.newFixedLengthResponse(error);
    }
}
