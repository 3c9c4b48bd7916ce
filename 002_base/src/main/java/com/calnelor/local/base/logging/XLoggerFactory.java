/*
 * When the class loads, it reconfigures Logback from logback-spring.xml on the classpath, but only
 * when SLF4J is bound to Logback's LoggerContext. The static block runs once per class loader, and
 * a missing file or invalid configuration only prints a stack trace.
 */
package com.calnelor.local.base.logging;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import java.io.IOException;

import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;

public class XLoggerFactory {

    static {

        ILoggerFactory iLoggerFactory = LoggerFactory.getILoggerFactory();

        if (iLoggerFactory instanceof LoggerContext) {

            JoranConfigurator configurator = new JoranConfigurator();

            configurator.setContext((LoggerContext) iLoggerFactory);

            try {

                configurator.doConfigure(new ClassPathResource("logback-spring.xml").getURL());

            } catch (JoranException | IOException e) {

                e.printStackTrace();

            }

        }

    }

}
