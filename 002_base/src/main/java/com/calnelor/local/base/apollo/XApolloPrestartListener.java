/*
 * On the first Spring Boot starting event, compares the classpath properties file for the current
 * Apollo environment against Apollo's application namespace and logs keys that exist on one side
 * only, and keys whose values differ. onApplicationEvent guards with a static flag, then
 * diffProperties loads both sides and runs a one-directional comparison twice with the arguments
 * swapped. Any failure is logged as a warning and never stops startup.
 */
package com.calnelor.local.base.apollo;

import com.ctrip.framework.apollo.Apollo;
import com.ctrip.framework.apollo.Config;
import com.ctrip.framework.apollo.ConfigService;
import com.ctrip.framework.foundation.Foundation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.event.ApplicationStartingEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

@ConditionalOnClass(Apollo.class)
@Order(Ordered.HIGHEST_PRECEDENCE + 40)
public class XApolloPrestartListener implements ApplicationListener<ApplicationStartingEvent> {

    /**
     * log instance.
     */
    private static final Logger log = LoggerFactory.getLogger(XApolloPrestartListener.class);

    /**
     * Ensures the prestart comparison runs only once.
     */
    private static volatile AtomicBoolean INITIALIZED = new AtomicBoolean(false);

    @Override
    public void onApplicationEvent(final ApplicationStartingEvent event) {
        // getAndSet checks and marks in one atomic step, so only the first starting event in the
        // JVM runs the comparison and every later one returns at once.
        if (INITIALIZED.getAndSet(true)) {
            return;
        }
        final String appId = Foundation.app().getAppId();
        // trimToEmpty turns a null env type into "", which then looks up
        // config/application-.properties.
        final String envType = StringUtils.trimToEmpty(Foundation.server().getEnvType());
        log.info("[northwind]apollo config prestart for {}[{}]", appId, envType);

        try {
            // Lower-cased so that an env type "PROD" looks up config/application-prod.properties.
            diffProperties(envType.toLowerCase());
        } catch (Exception e){
            // Covers IOException from reading the local file as well as runtime failures from the
            // Apollo client.
            log.warn("Analyze differences between remote and local configurations - {}", e.getLocalizedMessage(), e);
        }
    }

    /**
     * The first pass reports keys missing from Apollo and differing values, carrying the local
     * value; the second reports keys missing locally and differing values, carrying the Apollo
     * value, so a differing key is logged once per pass.
     */
    private void diffProperties(String profile) throws IOException {
        final Properties local = loadPropertiesFromLocal(profile);
        final Properties remote = loadPropertiesFromApollo();

        log.info("Comparing local and apollo diff config");
        diffProperties(local, remote);

        log.info("Comparing apollo and local diff config");
        diffProperties(remote, local);
    }

    /**
     * For each entry of orig: if revi has the key with another string value it logs VAL Diff with
     * orig's value, and if revi lacks the key it logs KEY Diff; the trace lines repeat the same
     * pair in a JSON-like shape with an empty comment.
     */
    private void diffProperties(Properties orig, Properties revi) {
        orig.forEach((name, value) -> {
            if(revi.containsKey(name)){
                if(!StringUtils.equals((String) value, revi.getProperty((String) name))){
                    log.info("VAL Diff: {}={}", name, value);
                    log.trace("VAL Diff: {\"key\":\"{}\",\"value\":\"{}\",\"comment\":\"\"}", name, value);
                }
            } else {
                log.info("KEY Diff: {}={}", name, value);
                log.trace("KEY Diff: {\"key\":\"{}\",\"value\":\"{}\",\"comment\":\"\"}", name, value);
            }
        });
    }

    /**
     * Copies every property name of the default application namespace, using "" where Apollo
     * returns no value.
     */
    private Properties loadPropertiesFromApollo() {
        final Config appConfig = ConfigService.getAppConfig();
        Properties apolloProps = new Properties();
        appConfig.getPropertyNames().forEach(pName -> apolloProps.setProperty(pName, appConfig.getProperty(pName,"")));
        return apolloProps;
    }

    /**
     * For "prod", a missing application-prod.properties falls back to application-prd.properties;
     * if no file exists an empty Properties is returned, so every Apollo key then shows up as a
     * KEY Diff.
     */
    private Properties loadPropertiesFromLocal(String profile) throws IOException {
        Properties properties = loadPropertiesFromLocalFile(profile);
        if(properties == null && "prod".equalsIgnoreCase(profile)){
            properties = loadPropertiesFromLocalFile("prd");
        }
        return properties == null ? new Properties() : properties;
    }

    /**
     * Reads config/application-<profile>.properties from the classpath as UTF-8, or returns null
     * when the resource does not exist.
     */
    private Properties loadPropertiesFromLocalFile(String profile) throws IOException {
        final ClassPathResource configFile = new ClassPathResource("config/application-" + profile + ".properties");
        return configFile.exists() ? PropertiesLoaderUtils.loadProperties(new EncodedResource(configFile, StandardCharsets.UTF_8)) : null;
    }
}
