/*
 * Supplies default handlers for verification result dispatch, each registered only when the
 * context has no other bean of its type, so any one can be overridden alone. The before and after
 * defaults return their input untouched. The permit default admits requests that are ok or whose
 * message VerifyResultMessageFilter permits, and the result default passes the result to
 * SsdpService under the name verifyResult.
 */
package com.calnelor.local.crc.feedback.config;

import com.calnelor.local.crc.feedback.filter.VerifyResultMessageFilter;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchPermitHandler;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchResultHandler;
import com.calnelor.local.ssdp.service.SsdpService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class VerifyResultDispatchConfig {

    private static final Logger log = LoggerFactory.getLogger(VerifyResultDispatchConfig.class);

    @Autowired
    private SsdpService ssdpService;

    @Autowired
    private VerifyResultMessageFilter messageFilter;

    @Bean
    @ConditionalOnMissingBean(VerifyResultDispatchAfterHandler.class)
    public VerifyResultDispatchAfterHandler verifyResultDispatchAfterHandler() {
        return (xResult, result) -> xResult;
    }

    @Bean
    @ConditionalOnMissingBean(VerifyResultDispatchBeforeHandler.class)
    public VerifyResultDispatchBeforeHandler verifyResultDispatchBeforeHandler() {
        return (request, result) -> result;
    }

    @Bean
    @ConditionalOnMissingBean(VerifyResultDispatchPermitHandler.class)
    public VerifyResultDispatchPermitHandler verifyResultDispatchPermitHandler() {
        // Because of the short-circuit OR, permitAll runs only when isOk is false; for example, a
        // failed request with a message the filter rejects is refused.
        return request -> request.isOk() || messageFilter.permitAll(request.getMsg());
    }

    @Bean
    @ConditionalOnMissingBean(VerifyResultDispatchResultHandler.class)
    public VerifyResultDispatchResultHandler verifyResultDispatchResultHandler() {
        // The request argument is not used; only result is sent.
        return (request, result) -> ssdpService.execute("verifyResult", result);
    }
}
