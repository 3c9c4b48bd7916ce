/*
 * Publishes one log row as an ApiLogMigrateEventPayload through Spring's
 * ApplicationEventPublisher, then reads back what listeners wrote into it. The row's statusCode
 * gains an S| or F| prefix depending on whether a listener set handleClass, and the listener's
 * resultEntity, possibly null, is returned to the caller.
 */
package com.calnelor.local.base.logging.migrate;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.local.base.logging.domain.ApiLogEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnClass(IService.class)
public class ApiLogMigrateEventPublisher {
	private static final Logger log = LoggerFactory.getLogger(ApiLogMigrateEventPublisher.class);

	@Autowired
	private ApplicationEventPublisher applicationEventPublisher;

    public Object publishEvent(ApiLogEntity apiLogEntity) {
        if (log.isTraceEnabled()) {
            log.trace("发布迁移事件:{}", JSON.toJSONString(apiLogEntity));
        }
        ApiLogMigrateEventPayload apiLogMigrateEventPayload = new ApiLogMigrateEventPayload(apiLogEntity);
        applicationEventPublisher.publishEvent(apiLogMigrateEventPayload);
        // Checked right after publishEvent returns, so only changes listeners made before
        // returning count; the prefix is written before ApiLogMigrateWriter copies the row.
        if (apiLogMigrateEventPayload.isHandled()) {
            apiLogEntity.setStatusCode("S|" + apiLogEntity.getStatusCode());
        } else {
            log.info("未处理迁移事件[{}]->{}{}", apiLogEntity.getId(), apiLogEntity.getSignature(), apiLogEntity.getKeyword());
            apiLogEntity.setStatusCode("F|" + apiLogEntity.getStatusCode());
        }
        return apiLogMigrateEventPayload.getResultEntity();
    }
}
