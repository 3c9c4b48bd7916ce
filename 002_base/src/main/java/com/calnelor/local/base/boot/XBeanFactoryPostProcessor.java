/*
 * After bean definitions load, makes sure properties from bootstrap configuration files are also
 * reachable inside Apollo's bootstrap composite property source. When the environment holds a
 * CompositePropertySource named ApolloBootstrapPropertySources, each source whose name matches
 * applicationConfig:…bootstrap.… is inserted into that composite directly after the member named
 * "application". Members of a composite are consulted in order, so bootstrap values rank just
 * below Apollo's application namespace and above any later namespace. The environment comes from
 * setEnvironment, which Spring calls before postProcessBeanFactory.
 */
package com.calnelor.local.base.boot;

import com.ctrip.framework.apollo.Apollo;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.CompositePropertySource;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnClass(Apollo.class)
public class XBeanFactoryPostProcessor implements BeanFactoryPostProcessor, EnvironmentAware {

    /**
     * log instance.
     */
    private static final Logger log = LoggerFactory.getLogger(XBeanFactoryPostProcessor.class);

    private ConfigurableEnvironment environment;

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        log.trace("[northwind]postProcessBeanFactory:{}", beanFactory);

        // environment is set through EnvironmentAware before this callback runs.
        MutablePropertySources mutablePropertySources = environment.getPropertySources();
        if(mutablePropertySources.contains("ApolloBootstrapPropertySources")){
            ensureBootstrapProperty(mutablePropertySources);
        }

    }

    private void ensureBootstrapProperty(MutablePropertySources mutablePropertySources) {
        PropertySource<?> apolloBootstrapPropertySources = mutablePropertySources.get("ApolloBootstrapPropertySources");
        // Any other kind of source is left untouched, because members can only be inserted into a
        // composite.
        if(apolloBootstrapPropertySources instanceof CompositePropertySource){
            mutablePropertySources.iterator().forEachRemaining(propertySource -> {
                // matches() tests the whole name: "applicationConfig: [classpath:/bootstrap.yml]"
                // matches, while "applicationConfig: [classpath:/application.yml]" does not.
                if(propertySource.getName().matches("applicationConfig:.*bootstrap\\..*")){
                    ensureBootstrapInApollo((CompositePropertySource)apolloBootstrapPropertySources, propertySource);
                }
            });
        }
    }

    private void ensureBootstrapInApollo(CompositePropertySource apolloBootstrapPropertySources, PropertySource<?> bootstrapPropertySource) {
        if(apolloBootstrapPropertySources.containsProperty(bootstrapPropertySource.getName())) return;

        // rebuild the composite so the bootstrap source follows the "application" namespace
        Collection<PropertySource<?>> propertySources = apolloBootstrapPropertySources.getPropertySources();
        // Copy the members to an array first, because the loop below clears and refills the same
        // collection.
        PropertySource<?>[] aPropertySources = propertySources.toArray(new PropertySource[]{});
        propertySources.clear();
        for(PropertySource<?> propertySource : aPropertySources){
            propertySources.add(propertySource);
            // Example: members [application, common] become [application, the bootstrap source,
            // common]; if no member is named "application", the bootstrap source is not added at
            // all.
            if("application".equalsIgnoreCase(propertySource.getName())){
                propertySources.add(bootstrapPropertySource);
            }
        }
    }

    @Override
    public void setEnvironment(Environment environment) {
        // The cast assumes the application's environment is configurable, as in a standard Spring
        // Boot application.
        this.environment = (ConfigurableEnvironment) environment;
    }
}
