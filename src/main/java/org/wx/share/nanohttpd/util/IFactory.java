package org.wx.share.nanohttpd.util;

/**
 * 工厂接口
 * @param <T>
 */
public interface IFactory<T> {
    /**
     * 创建对象
     * @return 对象
     */
    T create();
}
