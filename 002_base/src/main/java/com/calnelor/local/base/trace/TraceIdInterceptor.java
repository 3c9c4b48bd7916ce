/*
 * Sets a trace id for each Spring MVC request, reusing the id from the x-trace-id header when the
 * caller sent one and creating a new one otherwise, then clears it when the request completes.
 */
package com.calnelor.local.base.trace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@Component
public class TraceIdInterceptor extends HandlerInterceptorAdapter {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {

        String traceId = request.getHeader(TraceIdConst.HTTP_HEADER_TRACE_ID);
        // isBlank treats null, empty and whitespace-only headers alike, so each of these gets a
        // fresh id.
        if (StringUtils.isBlank(traceId)) {
            TraceIdUtils.setTraceId();
        } else {
            TraceIdUtils.setTraceId(traceId);
        }
        // Always true, so the request always proceeds and Spring always calls afterCompletion to
        // clear the id.
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {

        TraceIdUtils.clsTraceId();
    }
}
