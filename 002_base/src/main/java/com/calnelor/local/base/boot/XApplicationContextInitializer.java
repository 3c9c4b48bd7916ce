/*
 * Hands the application context to SpringUtils as soon as it is initialized, before refresh, so
 * static lookups such as the one in XSpELContext work early. Highest precedence places it ahead of
 * other initializers.
 */
package com.calnelor.local.base.boot;

import com.calnelor.local.base.util.SpringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

@Order(Ordered.HIGHEST_PRECEDENCE)
public class XApplicationContextInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    /**
     * log instance.
     */
    private static final Logger log = LoggerFactory.getLogger(XApplicationContextInitializer.class);

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        log.debug("[northwind]initialize:{}", applicationContext);
        // XSpringApplicationAware later stores the same context again, when the bean is created
        // during refresh.
        SpringUtils.getInstance().setApplicationContext(applicationContext);
    }
}
