/*
 * Reports an actuator health status of UP that carries Apollo client identity details read from
 * Foundation: app id, environment type, host name and host address. The bean is registered under
 * an explicit name, and only when Apollo is on the classpath.
 */
package com.calnelor.local.base.apollo;

import com.ctrip.framework.apollo.Apollo;
import com.ctrip.framework.foundation.Foundation;

import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Component;

@ConditionalOnClass(Apollo.class)
@Component("xApolloHealthIndicator")
public class XApolloHealthIndicator extends AbstractHealthIndicator {

    @Override
    protected void doHealthCheck(Health.Builder builder) throws Exception {
        // The status is set to UP whenever the lookups succeed; an exception thrown here is turned
        // into a DOWN status by AbstractHealthIndicator.
        builder
                .withDetail("appId", Foundation.app().getAppId())
                .withDetail("envType", String.valueOf(Foundation.server().getEnvType()))
                .withDetail("hostName", Foundation.net().getHostName())
                .withDetail("hostAddress", Foundation.net().getHostAddress())
                .up();
    }
}
