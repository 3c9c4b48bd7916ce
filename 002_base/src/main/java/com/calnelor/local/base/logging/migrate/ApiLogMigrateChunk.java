/*
 * Iterator that reads API log rows one calendar day at a time by startTime, from firstDay through
 * lastDay inclusive. With maxRows above zero, each call fetches at most maxRows rows of the
 * current day and stays on that day while a full page came back; otherwise each call returns the
 * whole day. Every read runs inside XDyntableProxy.invokeProxy with an empty suffix, and
 * ApiLogMigrateLauncher drives it through hasNext and next.
 */
package com.calnelor.local.base.logging.migrate;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.additional.query.impl.LambdaQueryChainWrapper;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.mapper.ApiLogMapper;
import com.calnelor.local.base.mybatis.sharding.XDyntableProxy;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Iterator;
import java.util.List;

public class ApiLogMigrateChunk implements Iterator<List<ApiLogEntity>> {

    private ApiLogMapper apiLogMapper;

    private LocalDate firstDay;
    private LocalDate lastDay;
    private LocalDate currDay;
    private int maxRows;
    private boolean hasMore;

    public ApiLogMigrateChunk(ApiLogMapper apiLogMapper, LocalDate firstDay, LocalDate lastDay, int maxRows) {
        this.maxRows = maxRows;
        this.apiLogMapper = apiLogMapper;
        this.firstDay = firstDay;
        this.lastDay = lastDay;
        // Starts one day early because both readers advance the day before querying, so the first
        // next() reads firstDay.
        this.currDay = firstDay.minusDays(1);
    }

    private List<ApiLogEntity> readChunk() {
        return maxRows > 0 ? page() : list();
    }

    private List<ApiLogEntity> list() {
        currDay = currDay.plusDays(1);
        LocalDateTime minDateTime = LocalDateTime.of(currDay, LocalTime.MIN);
        LocalDateTime maxDateTime = LocalDateTime.of(currDay, LocalTime.MAX);
        return new LambdaQueryChainWrapper<>(apiLogMapper)
            .between(ApiLogEntity::getStartTime, minDateTime, maxDateTime)
            .list();
    }

    /**
     * Always asks for page 1 without a count query, so a further call on the same day only sees
     * new rows if the earlier ones have left the table, which ApiLogMigrateWriter does by deleting
     * them. With maxRows 100 and 250 rows in a day the calls return 100, 100, 50 and then move on;
     * with exactly 100 the second call returns an empty page and clears hasMore.
     */
    private List<ApiLogEntity> page() {
        if (!hasMore) {
            currDay = currDay.plusDays(1);
        }
        LocalDateTime minDateTime = LocalDateTime.of(currDay, LocalTime.MIN);
        // LocalTime.MAX is 23:59:59.999999999 and between is inclusive, so the range covers the
        // whole day.
        LocalDateTime maxDateTime = LocalDateTime.of(currDay, LocalTime.MAX);
        LambdaQueryWrapper<ApiLogEntity> queryWrapper = new LambdaQueryWrapper<ApiLogEntity>()
            .between(ApiLogEntity::getStartTime, minDateTime, maxDateTime);
        Page<ApiLogEntity> page = new Page<>(1, maxRows, false);
        IPage<ApiLogEntity> iPage = apiLogMapper.selectPage(page, queryWrapper);
        List<ApiLogEntity> records = iPage.getRecords();
        hasMore = records.size() >= maxRows;
        return records;
    }

    @Override
    public boolean hasNext() {
        // With firstDay the 1st and lastDay the 3rd, currDay is the 0th, 1st and 2nd before the
        // three reads; after reading the 3rd, currDay equals lastDay and iteration stops unless
        // the last page was full. A firstDay after lastDay yields no chunks.
        return currDay.isBefore(lastDay) || hasMore;
    }

    @Override
    public List<ApiLogEntity> next() {
        return XDyntableProxy.invokeProxy(ApiLogEntity.class, "", this::readChunk);
    }

    @Override
    public String toString() {
        return String.format("[%s~%s@%s]", firstDay, lastDay, currDay);
    }

    public LocalDate getFirstDay() {
        return firstDay;
    }

    public LocalDate getLastDay() {
        return lastDay;
    }

    public LocalDate getCurrDay() {
        return currDay;
    }
}
