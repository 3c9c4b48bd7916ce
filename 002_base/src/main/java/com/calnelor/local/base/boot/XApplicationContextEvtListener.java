/*
 * Logs every application-context event (refreshed, started, stopped, closed) at debug level with
 * the event's string form and has no other effect.
 */
package com.calnelor.local.base.boot;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationContextEvent;

public class XApplicationContextEvtListener implements ApplicationListener<ApplicationContextEvent> {

    /**
     * log instance.
     */
    private static final Logger log = LoggerFactory.getLogger(XApplicationContextEvtListener.class);

    @Override
    public void onApplicationEvent(final ApplicationContextEvent event) {
        log.debug("[northwind]onApplicationEvent:{}", event);
    }
}
