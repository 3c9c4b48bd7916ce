package com.calnelor.local.crc.openapi.config;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceAuthRequest;
import com.calnelor.local.crc.openapi.handler.AuthCheckHandler;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Default auth check handler, registered only when the application has none.
 */
@Configuration
public class AuthCheckHandlerConfig {

    @Bean
    @ConditionalOnMissingBean(AuthCheckHandler.class)
    public AuthCheckHandler authCheckHandler() {
        // Goes on with every call and passes its result through unchanged.
        return new AuthCheckHandler() {
            @Override
            public XResult beforeRequest(JSON original, InvoiceAuthRequest revision) {
                return null;
            }

            @Override
            public XResult afterRequest(XResult xResult, JSON original, Object revision) {
                return xResult;
            }
        };
    }
}
