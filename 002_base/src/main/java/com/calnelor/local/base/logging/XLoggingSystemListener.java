/*
 * Removes the TurboFilter held in the LoggingSystem's FILTER field from the Logback LoggerContext
 * bound to SLF4J. The LoggingSystem is read by field access from the application's
 * LoggingApplicationListener, with LoggingSystem.get as a fallback. Subclasses call
 * postProcessLoggingSystem from their event handlers.
 */
package com.calnelor.local.base.logging;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.turbo.TurboFilter;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.StaticLoggerBinder;
import org.springframework.beans.DirectFieldAccessor;
import org.springframework.boot.context.event.SpringApplicationEvent;
import org.springframework.boot.context.logging.LoggingApplicationListener;
import org.springframework.boot.logging.LoggingSystem;
import org.springframework.context.ApplicationListener;
import org.springframework.util.ClassUtils;

/**
 * 移除 LoggingSystem 注册的 TurboFilter 组件
 *
 */
public class XLoggingSystemListener {

    private static final Logger log = LoggerFactory.getLogger(XLoggingSystemListener.class);

    /**
     * 从 LoggerContext 中移除 LoggingSystem 的 {@code FILTER} TurboFilter
     *
     */
    protected void postProcessLoggingSystem(SpringApplicationEvent event) {

        // The cast holds only when the SLF4J binding is Logback; any other binding throws
        // ClassCastException.
        LoggerContext loggerContext = (LoggerContext) StaticLoggerBinder.getSingleton().getLoggerFactory();

        LoggingSystem loggingSystem = getLoggingSystem(event.getSpringApplication().getListeners());

        if (loggingSystem != null) {

            // Read by field name through DirectFieldAccessor, so a LoggingSystem class without a
            // FILTER field makes this throw.
            TurboFilter turboFilter = (TurboFilter) new DirectFieldAccessor(loggingSystem).getPropertyValue("FILTER");

            // Removing a filter no longer in the list changes nothing, so a later event after an
            // earlier removal is a no-op.
            loggerContext.getTurboFilterList().remove(turboFilter);

            log.debug("[calnelor]logging system removed turboFilter - {}", turboFilter);

        }
    }

    protected LoggingSystem getLoggingSystem(Set<ApplicationListener<?>> listeners) {

        for (ApplicationListener<?> listener : listeners) {

            if (listener instanceof LoggingApplicationListener) {

                return (LoggingSystem) new DirectFieldAccessor(listener).getPropertyValue("loggingSystem");

            }

        }

        // When no LoggingApplicationListener is registered, LoggingSystem.get picks a logging
        // system from the default class loader.
        return LoggingSystem.get(ClassUtils.getDefaultClassLoader());

    }

}
