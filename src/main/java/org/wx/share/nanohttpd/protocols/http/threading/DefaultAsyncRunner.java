/*
 * Runs each client handler on its own new daemon thread. Handlers stay in a synchronized list
 * until they report through closed(). exec() counts the request, registers the handler and then
 * starts its thread. closeAll() closes every handler that is still listed.
 */
package org.wx.share.nanohttpd.protocols.http.threading;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.wx.share.nanohttpd.protocols.http.ClientHandler;

/**
 * 默认异步运行器
 */
public class DefaultAsyncRunner implements IAsyncRunner {

    protected long requestCount;
    private final List<ClientHandler> running = Collections.synchronizedList(new ArrayList<ClientHandler>());

    /**
     * @return 正在运行的任务
     */
    public List<ClientHandler> getRunning() {
        return running;
    }

    /**
     * 关闭所有
     */
    @Override
    public void closeAll() {
        // Looping over a copy lets the running list change during the loop, for example through
        // closed(), without breaking the iteration.
        for (ClientHandler clientHandler : new ArrayList<ClientHandler>(this.running)) {
            clientHandler.close();
        }
    }

    /**
     * 关闭的客户端处理程序
     *
     * @param clientHandler 客户端处理程序
     */
    @Override
    public void closed(ClientHandler clientHandler) {
        this.running.remove(clientHandler);
    }

    /**
     * 执行客户端处理程序线程
     *
     * @param clientHandler 客户端处理程序
     */
    @Override
    public void exec(ClientHandler clientHandler) {
        ++this.requestCount;
        // The handler is added before its thread starts, so a handler that finishes quickly still
        // finds itself in the list when it is removed.
        this.running.add(clientHandler);
        createThread(clientHandler).start();
    }

    protected Thread createThread(ClientHandler clientHandler) {
        Thread t = new Thread(clientHandler);
        // As a daemon thread, it does not keep the JVM alive once the other threads have ended.
        t.setDaemon(true);
        // The count has already been incremented, so the first request's thread is named #1.
        t.setName("NanoHttpd Request Processor (#" + this.requestCount + ")");
        return t;
    }
}
