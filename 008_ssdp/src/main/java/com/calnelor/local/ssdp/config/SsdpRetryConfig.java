/*
 * Binds the retry settings found under the prefix local.xretry.ssdp onto the inherited retry
 * configuration and adds a set of return codes.
 */
package com.calnelor.local.ssdp.config;

import com.calnelor.local.base.retry.XRetryConfig;

import java.util.HashSet;
import java.util.Set;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 重试
 */
@Configuration
@ConfigurationProperties(prefix = "local.xretry.ssdp")
public class SsdpRetryConfig extends XRetryConfig {

    /**
     * Starts empty rather than null, and being a Set it keeps each configured code only once.
     */
    private Set<String> returnCodes = new HashSet<>();

    public Set<String> getReturnCodes() {
        return returnCodes;
    }

    public void setReturnCodes(Set<String> returnCodes) {
        this.returnCodes = returnCodes;
    }

}
