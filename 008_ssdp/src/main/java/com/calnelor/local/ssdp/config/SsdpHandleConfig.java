/*
 * Registers two Spring beans: a BigDecimalValueFilter, and a default request-data converter that
 * serializes request objects to JSON with fastjson. The converter bean is created only when the
 * context holds no other SsdpRequestDataConverter.
 */
package com.calnelor.local.ssdp.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.calnelor.local.base.json.BigDecimalValueFilter;
import com.calnelor.local.ssdp.service.SsdpRequestDataConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 参数转换
 */
@Configuration
public class SsdpHandleConfig {

    private static final Logger log = LoggerFactory.getLogger(SsdpHandleConfig.class);

    @Bean
    @ConditionalOnMissingBean(SsdpRequestDataConverter.class)
    public SsdpRequestDataConverter ssdpRequestDataConverter(ObjectProvider<SerializeFilter[]> filterProvider) {
        // Read once when the bean is built, so every conversion reuses the same filter array;
        // getIfAvailable gives null when no SerializeFilter[] bean can be resolved.
        SerializeFilter[] filters = filterProvider.getIfAvailable();
        // The SsdpTable argument is ignored, so the JSON depends only on requestData and the
        // filters.
        return (ssdpTable, requestData) -> JSON.toJSONString(requestData, filters);
    }

    @Bean
    public BigDecimalValueFilter bigDecimalValueFilter() {
        return new BigDecimalValueFilter();
    }

}
