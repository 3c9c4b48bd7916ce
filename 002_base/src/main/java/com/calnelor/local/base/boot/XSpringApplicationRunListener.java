/*
 * Logs each Spring Boot run phase (starting, environment prepared, context prepared, context
 * loaded, started and running) at debug, and a failed run at error with its exception. The
 * instance is created by Spring Boot, not as a bean, and holds the application and its arguments.
 */
package com.calnelor.local.base.boot;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringApplicationRunListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.ConfigurableEnvironment;

@Order(Ordered.HIGHEST_PRECEDENCE)
public class XSpringApplicationRunListener implements SpringApplicationRunListener {

    /**
     * log instance.
     */
    private static final Logger log = LoggerFactory.getLogger(XSpringApplicationRunListener.class);

    private final SpringApplication application;
    private final String[] args;

    /**
     * Spring Boot creates run listeners reflectively through a constructor taking
     * (SpringApplication, String[]), so this signature must stay.
     */
    public XSpringApplicationRunListener(SpringApplication application, String[] args) {
        this.application = application;
        this.args = args;
    }

    @Override
    public void starting() {
        log.debug("[northwind]starting {}...", application.getMainApplicationClass());
    }

    @Override
    public void environmentPrepared(ConfigurableEnvironment environment) {
        log.debug("[northwind]environmentPrepared: {}...", environment);
    }

    @Override
    public void contextPrepared(ConfigurableApplicationContext context) {
        log.debug("[northwind]contextPrepared: {}...", context);
    }

    @Override
    public void contextLoaded(ConfigurableApplicationContext context) {
        log.debug("[northwind]contextLoaded: {}...", context);
    }

    @Override
    public void started(ConfigurableApplicationContext context) {
        log.debug("[northwind]started: {}...", context);
    }

    @Override
    public void running(ConfigurableApplicationContext context) {
        log.debug("[northwind]running: {}...", context);
    }

    /**
     * The context can be null when the run fails before one exists; SLF4J treats the trailing
     * Throwable as the exception to print with its stack trace rather than as a placeholder value.
     */
    @Override
    public void failed(ConfigurableApplicationContext context, Throwable exception) {
        log.error("[northwind]failed: {}...", context, exception);
    }
}
