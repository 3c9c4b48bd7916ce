/*
 * On ApplicationEnvironmentPreparedEvent, removes the LoggingSystem's TurboFilter through the
 * inherited postProcessLoggingSystem, then logs the event at debug. Its order, HIGHEST_PRECEDENCE
 * plus 10, runs it before Spring Boot's LoggingApplicationListener, whose default order is plus
 * 20.
 */
package com.calnelor.local.base.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * 在 {@link org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent ApplicationEnvironmentPreparedEvent}
 * 时移除 LoggingSystem 的 TurboFilter。
 *
 */
@Order(Ordered.HIGHEST_PRECEDENCE + 10)
public class XLoggingSystemShutdownListener extends XLoggingSystemListener implements ApplicationListener<ApplicationEnvironmentPreparedEvent> {

    private static final Logger log = LoggerFactory.getLogger(XLoggingSystemShutdownListener.class);

    @Override
    public void onApplicationEvent(ApplicationEnvironmentPreparedEvent event) {

        super.postProcessLoggingSystem(event);

        log.debug("[calnelor]logging system shutdown post process - {}", event);

    }

}
