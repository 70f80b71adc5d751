// Stand-in for the NanoHTTPD copy's status codes (not in the sources); each maps to org.nanohttpd 2.3.1's status.
package org.wx.share.nanohttpd.protocols.http.response;

/**
 * The HTTP status codes the app replies with.
 */
public enum Status {
    OK(fi.iki.elonen.NanoHTTPD.Response.Status.OK),
    PARTIAL_CONTENT(fi.iki.elonen.NanoHTTPD.Response.Status.PARTIAL_CONTENT),
    BAD_REQUEST(fi.iki.elonen.NanoHTTPD.Response.Status.BAD_REQUEST);

    final fi.iki.elonen.NanoHTTPD.Response.Status served;

    Status(fi.iki.elonen.NanoHTTPD.Response.Status served) {
        this.served = served;
    }
}
