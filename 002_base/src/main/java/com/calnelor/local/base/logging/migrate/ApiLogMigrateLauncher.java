/*
 * Runs one migration pass asynchronously: it builds an ApiLogMigrateChunk for the given days,
 * pulls chunks until it is exhausted and hands each non-empty chunk to ApiLogMigrateProcessor. A
 * failing chunk is logged and skipped rather than stopping the pass, and per-chunk and total
 * counts and elapsed seconds are logged.
 */
package com.calnelor.local.base.logging.migrate;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.mapper.ApiLogMapper;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnClass(IService.class)
public class ApiLogMigrateLauncher {

    private static final Logger log = LoggerFactory.getLogger(ApiLogMigrateLauncher.class);

    @Autowired
    private ApiLogMapper apiLogMapper;
    @Autowired
    private ApiLogMigrateProcessor apiLogMigrateProcessor;

    @Async
    public void startup(LocalDate firstDay, LocalDate lastDay, int maxRows) {
        int total = 0;
        Instant instant = Instant.now();
        ApiLogMigrateChunk migrateChunk = new ApiLogMigrateChunk(apiLogMapper, firstDay, lastDay, maxRows);
        log.info("日志块初始化 -> {}", migrateChunk);
        while (true) {
            if (!migrateChunk.hasNext()) {
                break;
            }
            Instant now = Instant.now();
            List<ApiLogEntity> apiLogChunk = migrateChunk.next();
            // Read after next() because the chunk advances its day inside next(), so this is the
            // day of the returned rows.
            LocalDate chunkCurrDay = migrateChunk.getCurrDay();
            int chunkLength = apiLogChunk.size();
            try {
                if (apiLogChunk.isEmpty()) {
                    // Also skips the statistics line below, because continue jumps straight to the
                    // next loop test.
                    continue;
                }
                log.debug("日志块处理开始[{}] -> {}", chunkCurrDay, chunkLength);
                apiLogMigrateProcessor.process(apiLogChunk);
                total += chunkLength;
            } catch (Exception e) {
                // total only counts chunks that processed without an exception.
                log.warn("日志块处理异常[{}]", chunkCurrDay, e);
            }
            // 处理统计
            log.info("日志块处理统计[{}] -> 共{}条, 耗时{}秒", chunkCurrDay, chunkLength, getTotalTime(now));
        }
        log.info("日志块处理完成[{}] -> 共{}条, 耗时{}秒", migrateChunk, total, getTotalTime(instant));
    }

    private BigDecimal getTotalTime(Instant startInstant) {
        long millis = Duration.between(startInstant, Instant.now()).toMillis();
        // Dividing by 1000 always gives an exact decimal, so divide without a scale cannot throw;
        // 1234 ms becomes 1.234.
        return new BigDecimal(millis).divide(new BigDecimal(1000));
    }
}
