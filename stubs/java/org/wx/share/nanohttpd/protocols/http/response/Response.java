// Stand-in for the NanoHTTPD copy's reply (not in the sources); an org.nanohttpd 2.3.1 reply, which writes it out.
package org.wx.share.nanohttpd.protocols.http.response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * An HTTP reply with a body of known length; addHeader is inherited. Inside this class the simple
 * name Status would mean the served library's nested Status, so the app's Status is named in full.
 */
public class Response extends fi.iki.elonen.NanoHTTPD.Response {

    private Response(org.wx.share.nanohttpd.protocols.http.response.Status status, String mimeType, InputStream data, long totalBytes) {
        super(status.served, mimeType, data, totalBytes);
    }

    /**
     * Sends totalBytes bytes of data.
     */
    public static Response newFixedLengthResponse(org.wx.share.nanohttpd.protocols.http.response.Status status, String mimeType, InputStream data, long totalBytes) {
        return new Response(status, mimeType, data, totalBytes);
    }

    /**
     * Sends the text in UTF-8.
     */
    public static Response newFixedLengthResponse(org.wx.share.nanohttpd.protocols.http.response.Status status, String mimeType, String txt) {
        byte[] bytes = txt.getBytes(StandardCharsets.UTF_8);
        return new Response(status, mimeType + "; charset=UTF-8", new ByteArrayInputStream(bytes), bytes.length);
    }

    /**
     * Sends an HTML page with 200.
     */
    public static Response newFixedLengthResponse(String msg) {
        return newFixedLengthResponse(org.wx.share.nanohttpd.protocols.http.response.Status.OK, "text/html", msg);
    }
}
