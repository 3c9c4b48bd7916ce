package com.calnelor.local.base.trace;

import com.calnelor.local.base.util.XUuidUtils;

import org.slf4j.MDC;

/**
 * Keeps the trace id of the current thread in the MDC under traceId.
 */
public final class TraceIdUtils {

    private TraceIdUtils() {
    }

    /**
     * Sets a new 19-character id and returns it.
     */
    public static String setTraceId() {
        String traceId = XUuidUtils.uuid19();
        setTraceId(traceId);
        return traceId;
    }

    public static void setTraceId(String traceId) {
        MDC.put(TraceIdConst.TRACE_ID, traceId);
    }

    public static void clsTraceId() {
        MDC.remove(TraceIdConst.TRACE_ID);
    }

    public static String getTraceId() {
        return MDC.get(TraceIdConst.TRACE_ID);
    }

    /**
     * The current id, or a new one when the thread has none; the new one is not set.
     */
    public static String getTraceIdOrNew() {
        String traceId = getTraceId();
        return traceId == null ? XUuidUtils.uuid19() : traceId;
    }

    /**
     * Runs the task under the trace id the calling thread has now, and puts back the running
     * thread's own id after.
     */
    public static Runnable wrap(Runnable task) {
        String traceId = getTraceId();
        return () -> {
            String previous = switchTo(traceId);
            try {
                task.run();
            } finally {
                switchTo(previous);
            }
        };
    }

    private static String switchTo(String traceId) {
        String previous = getTraceId();
        if (traceId == null) {
            clsTraceId();
        } else {
            setTraceId(traceId);
        }
        return previous;
    }
}
