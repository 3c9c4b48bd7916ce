/*
 * Supplies default before, permit, result and after handlers for auth result dispatch.
 * @ConditionalOnMissingBean lets an application replace any one of them by defining its own bean
 * of that type. The defaults pass values through unchanged, admit requests that are ok or whose
 * message the filter allows, and send the result to SsdpService under the name authResult.
 */
package com.calnelor.local.crc.feedback.config;

import com.calnelor.local.crc.feedback.filter.AuthResultMessageFilter;
import com.calnelor.local.crc.feedback.handler.AuthResultDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.AuthResultDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.AuthResultDispatchPermitHandler;
import com.calnelor.local.crc.feedback.handler.AuthResultDispatchResultHandler;
import com.calnelor.local.ssdp.service.SsdpService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AuthResultDispatchConfig {

    @Autowired
    private SsdpService ssdpService;

    @Autowired
    private AuthResultMessageFilter messageFilter;

    @Bean
    @ConditionalOnMissingBean(AuthResultDispatchAfterHandler.class)
    public AuthResultDispatchAfterHandler authResultDispatchAfterHandler() {
        // Identity: returns xResult and ignores result.
        return (xResult, result) -> xResult;
    }

    @Bean
    @ConditionalOnMissingBean(AuthResultDispatchBeforeHandler.class)
    public AuthResultDispatchBeforeHandler authResultDispatchBeforeHandler() {
        return (request, result) -> result;
    }

    @Bean
    @ConditionalOnMissingBean(AuthResultDispatchPermitHandler.class)
    public AuthResultDispatchPermitHandler authResultDispatchPermitHandler() {
        // isOk short-circuits the OR, so the filter is consulted only for failed requests; a
        // failed request whose message the filter rejects yields false.
        return request -> request.isOk() || messageFilter.permitAll(request.getMsg());
    }

    @Bean
    @ConditionalOnMissingBean(AuthResultDispatchResultHandler.class)
    public AuthResultDispatchResultHandler authResultDispatchResultHandler() {
        return (request, result) -> ssdpService.execute("authResult", result);
    }
}
