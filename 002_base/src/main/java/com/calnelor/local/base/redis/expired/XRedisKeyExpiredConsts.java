/*
 * Holds the property names and placeholder strings for the Redis key expiry feature.
 */
package com.calnelor.local.base.redis.expired;

/**
 * <p>title: Redis自动过期变量 <p>
 */
public interface XRedisKeyExpiredConsts {

    String CONFIG_PREFIX = "local.redis.keyExpired";

    /**
     * The timeout defaults to 300 seconds when the property is absent.
     */
    String TIMEOUT_KEY = "${local.redis.keyExpired.timeout:300}";

    String CACHE_PREFIX = "#{'local.'+'${local.global.customerNo}'+'.timeout:'}";

    String BILL_UPLOAD_CONFIG_PREFIX = "local.redis.billUpload.keyExpired";

    String BILL_UPLOAD_TIMEOUT_KEY = "${local.redis.billUpload.keyExpired.timeout:300}";
}
