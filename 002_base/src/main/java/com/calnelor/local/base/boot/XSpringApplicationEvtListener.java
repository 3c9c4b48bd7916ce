/*
 * Logs each Spring Boot application lifecycle event. Every event gets an info line naming the
 * event, the application and its timestamp, and at trace the command-line arguments. Depending on
 * the event type it then adds debug details of the environment or application context and, at
 * trace, each property source. onApplicationEvent dispatches to three overloads of
 * onSpringApplication; the context overload ends by calling the environment overload. Events
 * matched by no branch, such as the starting event, get only the generic line, and the ready event
 * also logs a completion message.
 */
package com.calnelor.local.base.boot;

import com.calnelor.local.base.util.XDateUtils;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.boot.context.event.ApplicationFailedEvent;
import org.springframework.boot.context.event.ApplicationPreparedEvent;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.boot.context.event.SpringApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.ConfigurableEnvironment;

@Order(Ordered.HIGHEST_PRECEDENCE)
public class XSpringApplicationEvtListener implements ApplicationListener<SpringApplicationEvent> {

    /**
     * log instance.
     */
    private static final Logger log = LoggerFactory.getLogger(XSpringApplicationEvtListener.class);

    @Override
    public void onApplicationEvent(final SpringApplicationEvent event) {
        // The generic line is written first for every event type.
        onSpringApplication(event);

        // Only the environment-prepared event carries an environment without a context; the later
        // branches reach the environment through their context.
        if(event instanceof ApplicationEnvironmentPreparedEvent){
            onSpringApplication(event, ((ApplicationEnvironmentPreparedEvent)event).getEnvironment());
        } else if (event instanceof ApplicationPreparedEvent){
            onSpringApplication(event, ((ApplicationPreparedEvent) event).getApplicationContext());
        } else if (event instanceof ApplicationStartedEvent){
            onSpringApplication(event, ((ApplicationStartedEvent) event).getApplicationContext());
        } else if (event instanceof ApplicationReadyEvent){
            onSpringApplication(event, ((ApplicationReadyEvent) event).getApplicationContext());
            log.info("[northwind]Application started and initialization completed ...");
        } else if (event instanceof ApplicationFailedEvent){
            // A start that fails before the context is created carries no context.
            if (((ApplicationFailedEvent) event).getApplicationContext() != null) {
                onSpringApplication(event, ((ApplicationFailedEvent) event).getApplicationContext());
            }
        }
    }

    private void onSpringApplication(final SpringApplicationEvent event) {
        SpringApplication eventSource = event.getSpringApplication();
        // Line shape: EventName$SpringApplicationClass@hash$webType&timestamp, e.g.
        // "ApplicationReadyEvent$SpringApplication@<hash>$SERVLET&<time>".
        log.info("[northwind]{}${}@{}${}&{}", event.getClass().getSimpleName(),
                eventSource.getClass().getSimpleName(),
                eventSource.hashCode(),
                eventSource.getWebApplicationType(),
                XDateUtils.format(event.getTimestamp(), "yyyy-MM-dd HH:mm:ss.SSS"));
        // The arguments are logged only at trace level.
        argsLog(event.getArgs(), event.getClass().getSimpleName());
    }

    /**
     * A null argument array is tolerated, and the header line is still printed.
     */
    private void argsLog(String[] eventArgs,String eventName) {
        if (log.isTraceEnabled()) {
            log.trace("......{}......", eventName);
            if(eventArgs != null){
                for (String eventArg : eventArgs) {
                    log.trace("......{}", eventArg);
                }
            }
        }
    }

    /**
     * Active profiles print as an array string, e.g. "[dev, local]"; property sources are listed
     * in precedence order.
     */
    private void onSpringApplication(final SpringApplicationEvent event, ConfigurableEnvironment environment) {
        log.debug("[northwind]{}.activeProfiles - {}", event.getClass().getSimpleName(), Arrays.toString(environment.getActiveProfiles()));
        if (log.isTraceEnabled()) {
            environment.getPropertySources().forEach(propertySource -> log.trace("......{}", propertySource));
        }
    }

    private void onSpringApplication(final SpringApplicationEvent event, ConfigurableApplicationContext context) {
        // The startup date is logged as raw epoch milliseconds, unlike the formatted event
        // timestamp.
        log.debug("[northwind]{}${}[{}].isActive({})@{}", event.getClass().getSimpleName(),
                context.getDisplayName(),
                context.getId(),
                context.isActive(),
                context.getStartupDate());

        // Reuses the environment overload, so every event that carries a context also logs its
        // active profiles.
        onSpringApplication(event, context.getEnvironment());
    }
}
