/*
 * Copies a chunk of log rows and then deletes the originals by id, each step inside
 * XDyntableProxy.invokeProxy: the save with a yyyyMM suffix, and the delete with the empty suffix
 * that ApiLogMigrateChunk also reads with.
 */
package com.calnelor.local.base.logging.migrate;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.service.ApiLogService;
import com.calnelor.local.base.mybatis.sharding.XDyntableProxy;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Component;

/**
 * 将日志写入按月分表，并从原表删除
 */
@Component
@ConditionalOnClass(IService.class)
public class ApiLogMigrateWriter {

    private static final Logger log = LoggerFactory.getLogger(ApiLogMigrateWriter.class);

    @Autowired
    private ApiLogService apiLogService;

    public void write(List<ApiLogEntity> entities) {
        // The month comes from the first row only, which fits because every chunk holds rows of a
        // single day; an empty list would fail here, and ApiLogMigrateLauncher never passes one.
        LocalDateTime dateTime = entities.get(0).getStartTime();
        LocalDate localDate = dateTime.toLocalDate();
        String suffix = localDate.format(DateTimeFormatter.ofPattern("yyyyMM"));
        // 批量插入日志
        log.debug("api_log_{} saving at {} - {}", suffix, localDate, entities.size());
        XDyntableProxy.invokeProxy(ApiLogEntity.class, suffix, () -> apiLogService.saveBatch(entities));
        // 批量删除日志
        log.debug("api_log_{} removing at {} - {}", suffix, localDate, entities.size());
        // Runs after the save, so rows are removed only once the copy succeeded; inside the
        // processor's transaction both steps roll back together.
        XDyntableProxy.invokeProxy(ApiLogEntity.class, "", 
            () -> apiLogService.removeByIds(entities.stream().map(ApiLogEntity::getId).collect(Collectors.toList())));
    }
}
