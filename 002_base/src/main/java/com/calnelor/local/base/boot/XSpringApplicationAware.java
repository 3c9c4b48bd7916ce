package com.calnelor.local.base.boot;

import com.calnelor.local.base.util.SpringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.EmbeddedValueResolverAware;
import org.springframework.stereotype.Component;
import org.springframework.util.StringValueResolver;

/**
 * Hands the application context and embedded value resolver to {@link SpringUtils}.
 *
 */
@Component
public class XSpringApplicationAware implements ApplicationContextAware, EmbeddedValueResolverAware {

    /**
     * log instance.
     */
    private static final Logger log = LoggerFactory.getLogger(XSpringApplicationAware.class);

    /**
     * Set the ApplicationContext that this object runs in.
     * @param applicationContext ApplicationContext object to be used by this object
     * @throws BeansException BeansException
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Sets the context again after XApplicationContextInitializer did. This runs while this
        // bean is created during refresh, so code running before then sees the initializer's
        // value.
        log.debug("[northwind]setApplicationContext:{}", applicationContext);
        SpringUtils.getInstance().setApplicationContext(applicationContext);
    }

    /**
     * Set the StringValueResolver to use for resolving embedded definition
     * values.
     * @param resolver resolver object to be used by this object
     */
    @Override
    public void setEmbeddedValueResolver(StringValueResolver resolver) {
        log.debug("[northwind]setEmbeddedValueResolver:{}", resolver);
        // Passing the resolver on lets code that holds no bean reference resolve placeholders
        // through SpringUtils.
        SpringUtils.getInstance().setEmbeddedValueResolver(resolver);
    }
}
