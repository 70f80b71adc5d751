package org.wx.share.nanohttpd.protocols.http.tempfiles;

/**
 * 临时文件管理器接口
 */
public interface ITempFileManager {
    /**
     * 清除临时文件
     */
    void clear();

    /**
     * 创建临时文件
     *
     * @param hint 名称
     * @return TempFile
     * @throws Exception
     */
    ITempFile createTempFile(String hint) throws Exception;
}
