/*
 * Turns on Redis keyspace events so that key expirations can be observed. Unlike the aspect, this
 * applies when the enabled property is missing.
 */
package com.calnelor.local.base.redis.expired;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisKeyValueAdapter;
import org.springframework.data.redis.repository.configuration.EnableRedisRepositories;

/**
 * <p>title: 自定义Redis自动过期配置 <p>
 */
@Configuration
@ConditionalOnClass(RedisConnectionFactory.class)
@ConditionalOnProperty(prefix = XRedisKeyExpiredConsts.CONFIG_PREFIX, name = "enabled", havingValue = "true", matchIfMissing = true)
public class XRedisKeyExpiredConfig {

    /**
     * The nested class only carries the annotation, which switches keyspace events on when the
     * application starts.
     */
    @EnableRedisRepositories(enableKeyspaceEvents = RedisKeyValueAdapter.EnableKeyspaceEvents.ON_STARTUP)
    private static class EnableRedisKeyExpiredConfiguration {
    }
}
