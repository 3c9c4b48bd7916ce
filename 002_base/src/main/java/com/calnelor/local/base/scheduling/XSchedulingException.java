/*
 * Reports a failed reflective run of an XSchedulingTask, with the message Run task [id] fail and
 * the given cause.
 */
package com.calnelor.local.base.scheduling;

import com.calnelor.local.base.core.XException;

public class XSchedulingException extends XException {

    private XSchedulingTask xSchedulingTask;

    public XSchedulingException(XSchedulingTask xSchedulingTask, Throwable cause) {
        super("Run task [" + xSchedulingTask.getTaskId() + "] fail", cause);
        this.xSchedulingTask = xSchedulingTask;
    }
}
