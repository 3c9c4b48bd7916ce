package com.calnelor.local.crc.feedback.handler;

import com.calnelor.local.base.util.XResult;

/**
 * 是否允许下发
 */
@FunctionalInterface
public interface BlackOpResultDispatchPermitHandler {

    /**
     * @param request 回调原始消息
     * @return true 下发
     */
    boolean execute(XResult request);
}
