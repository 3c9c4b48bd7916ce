package com.calnelor.local.crc.openapi.handler;

import com.calnelor.local.base.util.XResult;

/**
 * Posts to the platform path in uriPath, with the handler's steps around the call.
 *
 * @param <O> the original request
 * @param <R> the revision that is posted
 */
public abstract class XRestOperateSupport<O, R> extends XRestClientSupport {

    protected String uriPath;

    protected XOperateHandler<O, R> xOperateHandler;

    /**
     * Posts the params to uriPath, without handler steps.
     */
    public XResult doPost(R params) {
        return doPost(uriPath, params);
    }

    /**
     * A non-null result of the handler's before step is answered without posting; the posted
     * revision's result goes through the after step.
     */
    public XResult doPost(O original, R revision) {
        return doPost(uriPath, original, revision);
    }

    /**
     * As doPost(original, revision), to the given path, for a service that picks it per call.
     */
    public XResult doPost(String uri, O original, R revision) {
        XResult before = xOperateHandler.beforeRequest(original, revision);
        if (before != null) {
            return before;
        }
        return xOperateHandler.afterRequest(doPost(uri, revision), original, revision);
    }
}
