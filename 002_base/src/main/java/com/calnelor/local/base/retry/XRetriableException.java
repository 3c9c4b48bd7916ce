/*
 * Carries a failure as an XResult so the retry aspect can treat it as retriable. Every constructor
 * ends in the (XResult, Throwable) one, and getMessage prefers the result's original text over its
 * msg.
 */
package com.calnelor.local.base.retry;

import com.calnelor.local.base.core.XException;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.base.util.XThrowUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 可重试异常
 */
public class XRetriableException extends XException{

    private XResult xResult;

    public XRetriableException(String message) {
        this(XResult.fail(message));
    }

    public XRetriableException(XResult xResult) {
        this(xResult, null);
    }

    public XRetriableException(Throwable cause) {
        this(cause.getLocalizedMessage(), cause);
    }

    public XRetriableException(String message, Throwable cause) {
        this(XResult.fail(message), cause);
    }

    public XRetriableException(XResult xResult, Throwable cause) {
        super(XThrowUtils.getRootCause(cause));
        this.xResult = xResult;
    }

    @Override
    public String getMessage() {
        // A blank original falls back to msg, e.g. original "  " with msg "timeout" gives
        // "timeout".
        return StringUtils.defaultIfBlank(xResult.getOriginal(), xResult.getMsg());
    }

    public XResult getXResult() {
        return xResult;
    }
}
