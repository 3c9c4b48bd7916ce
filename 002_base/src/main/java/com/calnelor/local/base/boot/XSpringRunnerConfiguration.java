/*
 * Registers two startup runners that log the program arguments at trace level once the Spring Boot
 * application has started. The ApplicationRunner (order 0) runs before the CommandLineRunner
 * (order 10), and both pass into one private logging method.
 */
package com.calnelor.local.base.boot;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

@Configuration
public class XSpringRunnerConfiguration {

    private final static Logger log = LoggerFactory.getLogger(XSpringRunnerConfiguration.class);

    @Bean
    @Order(10)
    public CommandLineRunner xCommandLineRunner() {
        return args -> {
            argsLog(args, CommandLineRunner.class.getSimpleName());
        };
    }

    @Bean
    @Order(0)
    public ApplicationRunner xApplicationRunner() {
        return this::argsLog;
    }


    /**
     * Writes nothing unless trace is enabled, so the loop costs nothing in normal runs. A null
     * array logs only the header line.
     */
    private void argsLog(String[] eventArgs, String eventName) {
        if (log.isTraceEnabled()) {
            log.trace("......{}......", eventName);

            if (eventArgs != null) {
                for (String eventArg : eventArgs) {
                    log.trace("......{}", eventArg);
                }
            }
        }
    }

    private void argsLog(ApplicationArguments args) {
        // The source args are the raw arguments passed to the application, so both runners log the
        // same values under different headers.
        argsLog(args.getSourceArgs(), ApplicationArguments.class.getSimpleName());
    }

}
