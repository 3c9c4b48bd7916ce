/*
 * Sets up Apache CXF to publish JAX-WS endpoints with the address prefix "/". It applies only when
 * JaxWsServerFactoryBean is on the classpath, and only after CXF's Spring Boot auto-configuration.
 * The post-processor bean builds endpoint servers from the prototype factory bean defined below,
 * which yields a fresh instance each time it is requested.
 */
package com.calnelor.local.base.config;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.jaxws.spring.JaxWsWebServicePublisherBeanPostProcessor;
import org.apache.cxf.spring.boot.autoconfigure.CxfAutoConfiguration;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
@AutoConfigureAfter({CxfAutoConfiguration.class})
@ConditionalOnClass(JaxWsServerFactoryBean.class) /* CXF is used */
public class JaxWsConfig {

    @Autowired
    private Bus bus;

    /**
     * 此方法作用是改变项目中服务名的前缀名
     */

    @Bean
    public BeanPostProcessor jaxWsWebServicePublisherBeanPostProcessor() throws ReflectiveOperationException {
        // Makes the injected Spring-managed Bus the process-wide default, so CXF code that looks
        // up the default bus gets this one.
        BusFactory.setDefaultBus(this.bus);
        JaxWsWebServicePublisherBeanPostProcessor beanPostProcessor = new JaxWsWebServicePublisherBeanPostProcessor();
        //设置地址前缀
        beanPostProcessor.setUrlPrefix("/");
        // This name must match the bean method below; renaming one without the other breaks the
        // lookup.
        beanPostProcessor.setPrototypeServerFactoryBeanName("jaxWsServerFactoryBean");
        return beanPostProcessor;
    }

    @Bean
    @Scope("prototype")
    public JaxWsServerFactoryBean jaxWsServerFactoryBean() {
        return new JaxWsServerFactoryBean();
    }
}
