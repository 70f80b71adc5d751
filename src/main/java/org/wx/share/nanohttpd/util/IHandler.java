package org.wx.share.nanohttpd.util;

/**
 * 处理接口
 *
 * @param <I> 输入
 * @param <O> 输出
 */
public interface IHandler<I, O> {
    /**
     * 处理
     * @param input 参数
     * @return 对象
     */
    O handle(I input);
}
