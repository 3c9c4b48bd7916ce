package com.calnelor.local.crc.feedback.filter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Decides whether a failed authResult is dispatched anyway: its message contains one of the
 * comma-separated texts in local.feedback.authResult.permitMsgs (none by default).
 */
@Component
public class AuthResultMessageFilter {

    @Value("${local.feedback.authResult.permitMsgs:}")
    private String permitMsgs;

    public boolean permitAll(String msg) {
        return StringUtils.containsAny(msg, StringUtils.split(permitMsgs, ','));
    }
}
