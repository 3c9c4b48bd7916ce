/*
 * Registers one RedisTemplate whose keys and hash keys are UTF-8 strings and whose values and hash
 * values go through fastjson, and only when Spring Data Redis is on the classpath.
 */
package com.calnelor.local.base.redis;

import com.alibaba.fastjson.support.spring.GenericFastJsonRedisSerializer;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * The RedisTemplate&lt;String, Object&gt; that RedisServiceImpl takes: plain string keys, values as
 * fastjson text. Named redisTemplate, so it stands in for Spring Boot's default one.
 */
@Configuration
@ConditionalOnClass(RedisConnectionFactory.class)
public class XRedisConfig {

    /**
     * Spring runs afterPropertiesSet on the returned template as a bean, which completes its
     * setup, so it is not called here.
     */
    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        // Keys are stored as plain UTF-8 text, readable as they are from any Redis client.
        redisTemplate.setKeySerializer(StringRedisSerializer.UTF_8);
        redisTemplate.setHashKeySerializer(StringRedisSerializer.UTF_8);
        redisTemplate.setValueSerializer(new GenericFastJsonRedisSerializer());
        redisTemplate.setHashValueSerializer(new GenericFastJsonRedisSerializer());
        return redisTemplate;
    }
}
