package org.wx.share.nanohttpd.util;

/**
 * 处理异常的工厂接口
 *
 * @param <T>
 * @param <E>
 */
public interface IFactoryThrowing<T, E extends Throwable> {
    /**
     * 创建对象
     * @return 对象
     * @throws E 异常
     */
    T create() throws E;
}
