package com.calnelor.local.crc.feedback.handler;

import com.calnelor.local.base.util.XResult;

/**
 * 下发之后处理
 */
@FunctionalInterface
public interface XDispatchAfterHandler {

    /**
     * 下发之后处理
     *
     * @param request 回调原始消息
     * @param data    下发数据
     */
    XResult execute(XResult request, Object data);
}
