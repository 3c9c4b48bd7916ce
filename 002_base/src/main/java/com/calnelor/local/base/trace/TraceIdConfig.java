/*
 * Wires tracing into Spring MVC and the common fork-join pool. The trace id interceptor is
 * registered ahead of all others, and a rate-limiter interceptor is added after it when such a
 * bean exists. At startup the JVM's common fork-join pool is replaced by a ForkJoinPoolWrapper
 * through reflection.
 */
package com.calnelor.local.base.trace;

import com.calnelor.local.base.rest.limiter.SmoothBurstyLimiterInterceptor;
import com.calnelor.local.base.trace.wrapper.ForkJoinPoolWrapper;
import com.calnelor.local.base.util.XFieldUtils;

import java.util.concurrent.ForkJoinPool;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class TraceIdConfig implements WebMvcConfigurer {

    private static final Logger log = LoggerFactory.getLogger(TraceIdConfig.class);

    @Autowired
    private TraceIdInterceptor traceIdInterceptor;

    /**
     * This bean is optional: when it is absent the field stays null and no limiter is registered.
     */
    @Autowired(required = false)
    private SmoothBurstyLimiterInterceptor smoothBurstyLimiterInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Integer.MIN_VALUE is the highest precedence, so the trace id is in place before any
        // other interceptor's preHandle runs, the limiter's included.
        registry.addInterceptor(traceIdInterceptor)
                .order(Integer.MIN_VALUE);
        if (smoothBurstyLimiterInterceptor != null) {
            registry.addInterceptor(smoothBurstyLimiterInterceptor);
        }
    }

    /**
     * 将底层的forkjoinpool, 进行封装
     */
    @PostConstruct
    public void init() {
        // Runs once after injection and replaces the static final ForkJoinPool.common field, so
        // later users of the common pool, such as parallel streams, get the wrapper; if the field
        // is not found, setFinalStatic returns without change.
        XFieldUtils.setFinalStatic(ForkJoinPool.class, "common", new ForkJoinPoolWrapper());
    }
}
