package com.calnelor.local.crc.openapi.handler;

import com.calnelor.local.base.util.XResult;

/**
 * Steps around one platform call of {@link XRestOperateSupport}.
 *
 * @param <O> the original request
 * @param <R> the revision that is posted
 */
public interface XOperateHandler<O, R> {

    /**
     * @return null to go on with the call, else the result that is answered without posting
     */
    XResult beforeRequest(O original, R revision);

    /**
     * @return the result of the call
     */
    XResult afterRequest(XResult xResult, O original, Object revision);
}
