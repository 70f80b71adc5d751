package org.wx.share.nanohttpd.protocols.http.threading;

import org.wx.share.nanohttpd.protocols.http.ClientHandler;

/**
 * 异步运行器接口
 */
public interface IAsyncRunner {
    /**
     * 关闭所有
     */
    void closeAll();

    /**
     * 关闭的客户端处理程序
     *
     * @param clientHandler 客户端处理程序
     */
    void closed(ClientHandler clientHandler);

    /**
     * 执行客户端处理程序线程
     *
     * @param clientHandler 客户端处理程序
     */
    void exec(ClientHandler clientHandler);
}
