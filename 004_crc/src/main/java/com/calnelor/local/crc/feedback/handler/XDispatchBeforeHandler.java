package com.calnelor.local.crc.feedback.handler;

import com.calnelor.local.base.util.XResult;

/**
 * 下发之前处理
 */
@FunctionalInterface
public interface XDispatchBeforeHandler<T> {

    /**
     * 下发之前处理
     *
     * @param request 回调原始消息
     * @param data    下发数据
     */
    Object execute(XResult request, T data);
}
