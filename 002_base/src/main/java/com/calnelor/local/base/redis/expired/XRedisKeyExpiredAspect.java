/*
 * Wraps methods annotated with XRedisKeyExpired. While the Redis key exists, the method is skipped
 * and the fallback expression's value is returned instead. Otherwise the method runs. If the
 * persist expression is true, the key is then stored with the value and the timeout, which blocks
 * later calls until the key expires. The aspect loads only when the enabled property is explicitly
 * true.
 */
package com.calnelor.local.base.redis.expired;

import com.calnelor.local.base.aspect.XSpELContext;
import com.calnelor.local.base.redis.service.XRedisKeyExpiredService;
import com.calnelor.local.base.util.SpringUtils;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.math.NumberUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.stereotype.Component;

/**
 * <p>title: 自定义Redis自动过期切面 <p>
 */
@Aspect
@Component
@ConditionalOnClass(RedisConnectionFactory.class)
@ConditionalOnProperty(prefix = XRedisKeyExpiredConsts.CONFIG_PREFIX, name = "enabled", havingValue = "true")
@Slf4j
public class XRedisKeyExpiredAspect {

    @Autowired
    private XRedisKeyExpiredService xRedisKeyExpiredService;

    @Around("@annotation(anno)")
    public Object proceed(ProceedingJoinPoint joinPoint, XRedisKeyExpired anno) throws Throwable {
        Object retval;
        XSpELContext expressContext = new XSpELContext(joinPoint);

        String key = expressContext.getValue(anno.key(), String.class);
        Object value = expressContext.getValue(anno.value(), Object.class);
        // The timeout string is resolved through SpringUtils and then parsed; a result that is not
        // a number becomes 0 through NumberUtils.toLong.
        long timeout = NumberUtils.toLong(SpringUtils.resolveStringValue(anno.timeout()));

        // KEY尚未过期时直接返回fallback结果
        if (xRedisKeyExpiredService.exists(key)) {
            return expressContext.getValue(anno.fallback(), Object.class);
        }

        retval = joinPoint.proceed();
        expressContext.setResult(retval);

        // The persist expression is evaluated after the result is placed in the context. Key and
        // value were evaluated before the call.
        if (expressContext.getValue(anno.persist(), Boolean.class)) {
            xRedisKeyExpiredService.set(key, value, timeout);
        }

        return retval;
    }
}
