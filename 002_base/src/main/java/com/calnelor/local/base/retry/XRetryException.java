/*
 * Wraps the failure of a first call that has been scheduled for retry, keeping its XRetryTask and
 * prefixing the message with the task id.
 */
package com.calnelor.local.base.retry;

import com.calnelor.local.base.util.XResult;

public class XRetryException extends XRetriableException {

    private XRetryTask xRetryTask;

    public XRetryException(XRetryTask xRetryTask, XResult xResult, Throwable e) {
        super(xResult, e);
        this.xRetryTask = xRetryTask;
    }

    public XRetryException(XRetryTask xRetryTask, Throwable e) {
        // Reuses the XResult of a retriable cause; any other cause becomes a failed result built
        // from its localized message.
        this(
            xRetryTask,
            e instanceof XRetriableException ? ((XRetriableException) e).getXResult() : XResult.fail(e.getLocalizedMessage()),
            e);
    }

    public XRetryException(XRetryTask xRetryTask, XResult xResult) {
        this(xRetryTask, xResult, null);
    }

    @Override
    public String getMessage() {
        return xRetryTask.getTaskId() + ": " + super.getMessage();
    }

    public XRetryTask getXRetryTask() {
        return xRetryTask;
    }
}
