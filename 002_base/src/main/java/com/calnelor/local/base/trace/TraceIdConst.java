/*
 * Holds the trace id key name and the HTTP header that carries it.
 */
package com.calnelor.local.base.trace;

public interface TraceIdConst {

    String TRACE_ID = "traceId";

    String HTTP_HEADER_TRACE_ID = "x-trace-id";
}
