/*
 * When trace logging is on, lists every bean after initialization with its runtime class and the
 * target class behind any AOP proxy, then each of its methods carrying @ApiLog or @XRetry. Every
 * bean is returned unchanged, and with trace off the scan is skipped.
 */
package com.calnelor.local.base.boot;

import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.retry.XRetry;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.MethodIntrospector;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Component;

@Component
public class XBeanDisplayPostProcessor implements BeanPostProcessor {

    private static final Logger log = LoggerFactory.getLogger(XBeanDisplayPostProcessor.class);

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // The check keeps the reflective method scan off the startup path unless trace is enabled.
        if(log.isTraceEnabled()){
            displayBeanInfo(beanName, bean);
        }
        return bean;
    }

    @SuppressWarnings("unchecked")
    private void displayBeanInfo(String beanName, Object bean) {
        // Unwraps proxies so the annotations are looked up on the real class; bean.getClass() may
        // be a generated proxy subclass.
        Class<?> targetClass = AopProxyUtils.ultimateTargetClass(bean);
        log.trace("XBean display[{}]{} -> {}", beanName, bean.getClass().getSimpleName(), targetClass.getName());

        Stream.of(ApiLog.class, XRetry.class).forEach(annotationType -> displayBeanInfo(beanName, targetClass, annotationType));
    }

    private <A extends Annotation> void displayBeanInfo(String beanName, Class<?> targetClass, Class<A> annotationType) {
        // getMergedAnnotation also finds the annotation when it is used as a meta-annotation, and
        // selectMethods keeps only methods for which the lookup returns non-null, including
        // methods inherited from superclasses and interfaces.
        MethodIntrospector.MetadataLookup<A> metadataLookup = method -> AnnotatedElementUtils.getMergedAnnotation(method, annotationType);
        Map<Method, A> annotatedMethods = MethodIntrospector.selectMethods(targetClass, metadataLookup);
        // Writes one trace line per annotated method, with its generic signature.
        annotatedMethods.forEach((m, a) -> log.trace("XBean display[{}] {} -> {}", beanName, a.getClass().getSimpleName(), m.toGenericString()));
    }
}
