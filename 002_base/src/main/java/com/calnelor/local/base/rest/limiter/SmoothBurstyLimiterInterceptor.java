/*
 * Throttles incoming MVC requests per URL pattern with Guava RateLimiter. As a BeanPostProcessor,
 * it waits for the RequestMappingHandlerMapping bean to initialize, then builds one limiter per
 * controller mapping at the default rate. It then adds or replaces limiters for the configured
 * patterns. preHandle takes a permit from every limiter whose patterns match the request path and
 * rejects the request at the first refusal. The setters bound from local.global.rate-limiter must
 * run before the mapping bean is processed, or its limiters are created with the defaults.
 */
package com.calnelor.local.base.rest.limiter;

import com.google.common.base.Joiner;
import com.google.common.util.concurrent.RateLimiter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;
import org.springframework.web.util.UrlPathHelper;

@Component
@ConfigurationProperties("local.global.rate-limiter")
@ConditionalOnProperty(prefix = "local.global.rate-limiter", name = "enabled", havingValue = "true", matchIfMissing = true)
public class SmoothBurstyLimiterInterceptor extends HandlerInterceptorAdapter implements BeanPostProcessor {
    private static final Logger log = LoggerFactory.getLogger(SmoothBurstyLimiterInterceptor.class);
    /**
     * Rate given to every controller mapping, for example 100 means about 100 requests per second
     * for each mapping.
     */
    private Integer permitsPerSecond = 100;
    /**
     * Extra patterns with their own rates. They are applied after the mapping limiters, so a
     * pattern set equal to a mapping's set replaces that mapping's limiter.
     */
    private Map<String, Integer> urlPatternMap;
    private UrlPathHelper urlPathHelper = new UrlPathHelper();
    /**
     * Stays null until the mapping bean is processed; while it is null or empty, preHandle lets
     * every request through.
     */
    private Map<PatternsRequestCondition, RateLimiter> urlRateMap;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        if (urlRateMap != null && !urlRateMap.isEmpty()) {
            String lookupPath = urlPathHelper.getLookupPathForRequest(request);
            // One request can match several keys, for example its own mapping and a configured
            // wildcard, and it takes a permit from each in order. Permits already taken are kept
            // even if a later limiter refuses.
            for (PatternsRequestCondition patternsRequestCondition : urlRateMap.keySet()) {
                List<String> matchingPatterns = patternsRequestCondition.getMatchingPatterns(lookupPath);
                if (CollectionUtils.isEmpty(matchingPatterns)) {
                    continue;
                }
                log.trace("请求{}执行tryAcquire({})", lookupPath, Joiner.on(",").join(patternsRequestCondition.getPatterns()));
                // tryAcquire() without a timeout returns at once instead of waiting for a permit.
                if (urlRateMap.get(patternsRequestCondition).tryAcquire()) {
                    log.trace("请求{}匹配到限流器令牌", lookupPath);
                    continue;
                } else {
                    log.trace("请求{}超过限流器速率", lookupPath);
                    // A refused request gets status 202 and returning false stops the handler from
                    // running, so the response has no body.
                    response.setStatus(HttpServletResponse.SC_ACCEPTED);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // Only the request-mapping bean and its subclasses trigger the build; every bean is
        // returned unchanged.
        if (RequestMappingHandlerMapping.class.isAssignableFrom(bean.getClass())) {
            if (null == urlRateMap) {
                urlRateMap = new ConcurrentHashMap<>();
            }

            log.info("we get all the controllers's methods and assign it to urlRateMap");
            RequestMappingHandlerMapping requestMappingHandlerMapping = (RequestMappingHandlerMapping) bean;
            Map<RequestMappingInfo, HandlerMethod> handlerMethods = requestMappingHandlerMapping.getHandlerMethods();
            for (RequestMappingInfo rmi : handlerMethods.keySet()) {
                // Mappings with equal pattern sets share one key, so the last of them decides the
                // limiter.
                urlRateMap.put(rmi.getPatternsCondition(), RateLimiter.create(permitsPerSecond));
            }

            if (null != urlPatternMap) {
                // The lambda parameter shadows the field, so each configured pattern uses its own
                // rate from the map.
                urlPatternMap.forEach((urlPattern, permitsPerSecond) -> {
                    urlRateMap.put(new PatternsRequestCondition(new String[]{urlPattern}), RateLimiter.create(permitsPerSecond));
                });
            }
        }
        return bean;
    }

    public void setPermitsPerSecond(final Integer permitsPerSecond) {
        this.permitsPerSecond = permitsPerSecond;
    }

    public void setUrlPatternMap(final Map<String, Integer> urlPatternMap) {
        this.urlPatternMap = urlPatternMap;
    }
}
