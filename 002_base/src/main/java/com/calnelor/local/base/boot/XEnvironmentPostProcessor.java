/*
 * Contributes a fallback property source while Spring Boot post-processes the environment, reusing
 * a source already registered under the same name and otherwise creating one.
 */
package com.calnelor.local.base.boot;

import com.google.common.collect.ImmutableMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;

/**
 * Adds a lowest-precedence property source holding the "calnelor" marker property, so any other
 * source defining that key overrides it.
 */
public class XEnvironmentPostProcessor implements EnvironmentPostProcessor {

    /**
     * log instance.
     */
    private static final Logger log = LoggerFactory.getLogger(XEnvironmentPostProcessor.class);

    private static final String PROPERTY_SOURCE_NAME = "calnelorProperties";

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        log.debug("[northwind]postProcessEnvironment:{}", environment);
        // Looking up by name first avoids a second source with the same name.
        PropertySource<?> propertySource = environment.getPropertySources().get(PROPERTY_SOURCE_NAME);
        if (propertySource == null){
            propertySource = new MapPropertySource(PROPERTY_SOURCE_NAME, ImmutableMap.of("calnelor", "Ledgerline 4.0"));
        }
        // addLast removes a source of that name from its current position before appending, so an
        // existing source is moved to lowest precedence.
        environment.getPropertySources().addLast(propertySource);
    }

}
