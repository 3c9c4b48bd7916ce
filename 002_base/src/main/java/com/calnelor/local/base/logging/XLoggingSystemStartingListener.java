/*
 * On ApplicationStartingEvent, removes the LoggingSystem's TurboFilter through
 * postProcessLoggingSystem, then logs the event at debug. Its order, HIGHEST_PRECEDENCE plus 21,
 * places it right after Spring Boot's LoggingApplicationListener at plus 20, which handles the
 * same event first.
 */
package com.calnelor.local.base.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationStartingEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * 在 {@link org.springframework.boot.context.event.ApplicationStartingEvent ApplicationStartingEvent}
 * 时移除 LoggingSystem 的 TurboFilter。
 *
 */
@Order(Ordered.HIGHEST_PRECEDENCE + 21)
public class XLoggingSystemStartingListener extends XLoggingSystemListener implements ApplicationListener<ApplicationStartingEvent> {

    private static final Logger log = LoggerFactory.getLogger(XLoggingSystemStartingListener.class);

    @Override
    public void onApplicationEvent(ApplicationStartingEvent event) {

        super.postProcessLoggingSystem(event);

        log.debug("[calnelor]logging system starting post process - {}", event);

    }

}
