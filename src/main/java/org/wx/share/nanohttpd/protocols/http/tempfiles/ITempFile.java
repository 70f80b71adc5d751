package org.wx.share.nanohttpd.protocols.http.tempfiles;

import java.io.OutputStream;

/**
 * 临时文件
 */
public interface ITempFile {
    /**
     * 打开
     *
     * @return OutputStream
     * @throws Exception
     */
    OutputStream open() throws Exception;

    /**
     * 删除
     *
     * @throws Exception
     */
    void delete() throws Exception;

    /**
     * 获取名称
     *
     * @return 名称
     */
    String getName();
}
