/*
 * Bridges Apollo config-change notifications into Spring Cloud. Each change event is logged key by
 * key at debug with change type, old value and new value, then republished in the application
 * context as an EnvironmentChangeEvent carrying the changed keys. The context arrives through
 * setApplicationContext, which must run before any change is delivered.
 */
package com.calnelor.local.base.apollo;

import com.ctrip.framework.apollo.model.ConfigChange;
import com.ctrip.framework.apollo.model.ConfigChangeEvent;
import com.ctrip.framework.apollo.spring.annotation.ApolloConfigChangeListener;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.cloud.context.environment.EnvironmentChangeEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class XConfigChangeListener implements ApplicationContextAware {

    /**
     * log instance.
     */
    private static final Logger log = LoggerFactory.getLogger(XConfigChangeListener.class);

    /**
     * Set by setApplicationContext; onConfigChange dereferences it when publishing.
     */
    private ApplicationContext applicationContext;

    /**
     * With no namespaces given, the annotation subscribes to Apollo's default application
     * namespace.
     */
    @ApolloConfigChangeListener
    public void onConfigChange(ConfigChangeEvent changeEvent) {
        Set<String> changedKeys = changeEvent.changedKeys();
        log.debug("Apollo Config Changed - Namespace[{}]", changeEvent.getNamespace());
        for (String changedKey : changedKeys) {
            ConfigChange configChange = changeEvent.getChange(changedKey);
            log.debug("Apollo Config Changed - {}[{}]{}->{}",
                    configChange.getPropertyName(),
                    configChange.getChangeType(),
                    configChange.getOldValue(),
                    configChange.getNewValue());
        }
        // Spring Cloud listeners of EnvironmentChangeEvent, such as the configuration-properties
        // rebinder, react to the changed key set.
        applicationContext.publishEvent(new EnvironmentChangeEvent(changedKeys));
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
