/*
 * Supplies default handlers for blacklist operation result dispatch, each created only when no
 * other bean of its type exists. Unlike the auth and verify defaults, the before handler narrows
 * the result to its blacklist and the permit handler admits every request, so nothing is filtered
 * out here. The result handler sends the data to SsdpService as distBlacklist.
 */
package com.calnelor.local.crc.feedback.config;

import com.calnelor.local.crc.feedback.handler.BlackOpResultDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.BlackOpResultDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.BlackOpResultDispatchPermitHandler;
import com.calnelor.local.crc.feedback.handler.BlackOpResultDispatchResultHandler;
import com.calnelor.local.ssdp.service.SsdpService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BlackOpResultDispatchConfig {

    private static final Logger log = LoggerFactory.getLogger(BlackOpResultDispatchConfig.class);

    @Autowired
    private SsdpService ssdpService;

    @Bean
    @ConditionalOnMissingBean(BlackOpResultDispatchAfterHandler.class)
    public BlackOpResultDispatchAfterHandler blackOpResultDispatchAfterHandler() {
        // Returns xResult unchanged.
        return (xResult, result) -> xResult;
    }

    @Bean
    @ConditionalOnMissingBean(BlackOpResultDispatchBeforeHandler.class)
    public BlackOpResultDispatchBeforeHandler blackOpResultDispatchBeforeHandler() {
        // Whatever getBlacklist returns, including null, becomes the value passed on; the request
        // is ignored.
        return (request, result) -> result.getBlacklist();
    }

    @Bean
    @ConditionalOnMissingBean(BlackOpResultDispatchPermitHandler.class)
    public BlackOpResultDispatchPermitHandler blackOpResultDispatchPermitHandler() {
        // Constant true: this default rejects no request.
        return request -> true;
    }

    @Bean
    @ConditionalOnMissingBean(BlackOpResultDispatchResultHandler.class)
    public BlackOpResultDispatchResultHandler blackOpResultDispatchResultHandler() {
        return (request, result) -> ssdpService.execute("distBlacklist", result);
    }
}
