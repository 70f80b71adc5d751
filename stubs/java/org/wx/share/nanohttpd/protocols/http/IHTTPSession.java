// Stand-in for the NanoHTTPD copy's request session (not in the sources); filled from org.nanohttpd 2.3.1's session.
package org.wx.share.nanohttpd.protocols.http;

import java.util.Map;

/**
 * One HTTP request as serve sees it.
 */
public interface IHTTPSession {

    /**
     * @return the request headers, keys in lower case
     */
    Map<String, String> getHeaders();
}
