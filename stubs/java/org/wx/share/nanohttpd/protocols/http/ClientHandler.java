// Stand-in for the NanoHTTPD copy's connection handler (not in the sources); wraps org.nanohttpd 2.3.1's handler.
package org.wx.share.nanohttpd.protocols.http;

/**
 * Serves the requests of one client connection when run; close drops the connection.
 */
public class ClientHandler implements Runnable {

    private final fi.iki.elonen.NanoHTTPD.ClientHandler handler;

    ClientHandler(fi.iki.elonen.NanoHTTPD.ClientHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.run();
    }

    public void close() {
        handler.close();
    }

    /**
     * Two wrappers of the same connection are equal, so the runner can drop the one it started.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ClientHandler && ((ClientHandler) o).handler == handler;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(handler);
    }
}
