/*
 * Binds the local.global properties customerNo and tenantCode from the Spring environment through
 * the public setters. A getter returns null when its property is not configured.
 */
package com.calnelor.local.base.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = GlobalConfig.PREFIX)
public class GlobalConfig {
    public static final String PREFIX = "local.global";

    private String customerNo;
    private String tenantCode;

    public void setCustomerNo(final String customerNo) {
        this.customerNo = customerNo;
    }

    public void setTenantCode(final String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    public String getTenantCode() {
        return tenantCode;
    }
}
