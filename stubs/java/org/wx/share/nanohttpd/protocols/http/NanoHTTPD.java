// Stand-in for the NanoHTTPD core the app's partial copy lacks (not in the sources): hands the HTTP work on to org.nanohttpd 2.3.1.
package org.wx.share.nanohttpd.protocols.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

import org.wx.share.nanohttpd.protocols.http.response.Response;
import org.wx.share.nanohttpd.protocols.http.sockets.DefaultServerSocketFactory;
import org.wx.share.nanohttpd.protocols.http.tempfiles.DefaultTempFileManagerFactory;
import org.wx.share.nanohttpd.protocols.http.tempfiles.ITempFile;
import org.wx.share.nanohttpd.protocols.http.tempfiles.ITempFileManager;
import org.wx.share.nanohttpd.protocols.http.threading.DefaultAsyncRunner;
import org.wx.share.nanohttpd.protocols.http.threading.IAsyncRunner;

/**
 * HTTP server: subclasses answer each request in serve. The served fi.iki.elonen.NanoHTTPD
 * parses and writes HTTP; the copy's runner, temp files and socket factory do their parts.
 */
public abstract class NanoHTTPD {

    public static final Logger LOG = Logger.getLogger(NanoHTTPD.class.getName());

    private final fi.iki.elonen.NanoHTTPD server;

    public NanoHTTPD(int port) {
        this(null, port);
    }

    public NanoHTTPD(String hostname, int port) {
        server = new fi.iki.elonen.NanoHTTPD(hostname, port) {
            @Override
            public fi.iki.elonen.NanoHTTPD.Response serve(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
                return NanoHTTPD.this.serve(session::getHeaders);
            }
        };
        IAsyncRunner runner = new DefaultAsyncRunner();
        server.setAsyncRunner(new fi.iki.elonen.NanoHTTPD.AsyncRunner() {
            @Override
            public void closeAll() {
                runner.closeAll();
            }

            @Override
            public void closed(fi.iki.elonen.NanoHTTPD.ClientHandler clientHandler) {
                runner.closed(new ClientHandler(clientHandler));
            }

            @Override
            public void exec(fi.iki.elonen.NanoHTTPD.ClientHandler clientHandler) {
                runner.exec(new ClientHandler(clientHandler));
            }
        });
        DefaultTempFileManagerFactory tempFiles = new DefaultTempFileManagerFactory();
        server.setTempFileManagerFactory(() -> {
            ITempFileManager manager = tempFiles.create();
            return new fi.iki.elonen.NanoHTTPD.TempFileManager() {
                @Override
                public void clear() {
                    manager.clear();
                }

                @Override
                public fi.iki.elonen.NanoHTTPD.TempFile createTempFile(String hint) throws Exception {
                    ITempFile file = manager.createTempFile(hint);
                    return new fi.iki.elonen.NanoHTTPD.TempFile() {
                        @Override
                        public void delete() throws Exception {
                            file.delete();
                        }

                        @Override
                        public String getName() {
                            return file.getName();
                        }

                        @Override
                        public OutputStream open() throws Exception {
                            return file.open();
                        }
                    };
                }
            };
        });
        server.setServerSocketFactory(new DefaultServerSocketFactory()::create);
    }

    /**
     * Answers one request; a null reply is sent as 500 by the server.
     */
    public abstract Response serve(IHTTPSession session);

    /**
     * Binds the port and accepts connections on a new thread; timeout is the socket read timeout
     * in ms.
     */
    public void start(int timeout, boolean daemon) throws IOException {
        server.start(timeout, daemon);
    }

    /**
     * Closes the open connections and the listening socket, which stops the server.
     */
    public void closeAllConnections() {
        server.closeAllConnections();
    }
}
