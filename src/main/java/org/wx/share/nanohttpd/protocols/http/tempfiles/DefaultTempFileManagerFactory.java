/*
 * Returns a new DefaultTempFileManager on every call, so each caller gets its own list of tracked
 * temp files.
 */
package org.wx.share.nanohttpd.protocols.http.tempfiles;

import org.wx.share.nanohttpd.util.IFactory;

/**
 * 默认临时文件管理器工厂
 */
public class DefaultTempFileManagerFactory implements IFactory<ITempFileManager> {

    @Override
    public ITempFileManager create() {
        return new DefaultTempFileManager();
    }
}
