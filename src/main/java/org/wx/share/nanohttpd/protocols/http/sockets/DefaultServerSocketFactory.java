/*
 * Supplies ServerSocket instances through the throwing factory interface. Each socket is created
 * unbound, so the caller must bind it to a port before use.
 */
package org.wx.share.nanohttpd.protocols.http.sockets;

import java.io.IOException;
import java.net.ServerSocket;

import org.wx.share.nanohttpd.util.IFactoryThrowing;

/**
 * 默认套接字工厂
 */
public class DefaultServerSocketFactory implements IFactoryThrowing<ServerSocket, IOException> {
    /**
     * 创建ServerSocket
     *
     * @return ServerSocket
     * @throws IOException
     */
    @Override
    public ServerSocket create() throws IOException {
        return new ServerSocket();
    }
}
