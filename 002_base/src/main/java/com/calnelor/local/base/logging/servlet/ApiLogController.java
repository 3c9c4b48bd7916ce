/*
 * Exposes paging, CRUD, resend and migration endpoints for stored API log records under
 * /devOps/apiLog. Most operations come in two forms: a plain one that calls ApiLogService
 * directly, and one with a leading shardingValue path segment that wraps the same call in
 * ApiLogService.invokeProxy, so it runs against the table that value selects. Paging builds an
 * ExampleWrapper from the posted field map, so the filter, order and group syntax lives there.
 * Migration endpoints turn a year, month or day string into an inclusive date range, check an
 * optional row limit against configuration and pass the range to ApiLogMigrateLauncher.
 */
package com.calnelor.local.base.logging.servlet;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.google.common.collect.Maps;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.migrate.ApiLogMigrateLauncher;
import com.calnelor.local.base.logging.service.ApiLogService;
import com.calnelor.local.base.mybatis.ExampleWrapper;
import com.calnelor.local.base.trace.TraceIdUtils;
import com.calnelor.local.base.util.SpringUtils;
import com.calnelor.local.base.util.XDateUtils;
import com.calnelor.local.base.util.XResult;

import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Map;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/devOps/apiLog")
@ConditionalOnClass(value = {IService.class})
public class ApiLogController {
  private static final Logger log = LoggerFactory.getLogger(ApiLogController.class);

  @Autowired
  private ApiLogService apiLogService;

  @Autowired
  private ApiLogMigrateLauncher apiLogMigrateLauncher;

  // Shared paging core: the caller supplies the page function, normally the service's page method,
  // so the sharded variant can reuse it inside invokeProxy. The whole IPage, including records and
  // totals, goes back as the result data.
  private XResult queryForList(long size, long current, Map<String, String> params,
      BiFunction<Page<ApiLogEntity>, ExampleWrapper<ApiLogEntity>, IPage<ApiLogEntity>> iService) {
    // MyBatis-Plus Page takes the current page first and the size second, which is the reverse of
    // the path order.
    Page<ApiLogEntity> page = new Page<>(current, size);
    // Each map entry becomes a condition, ordering or grouping on the matching column, and keys
    // that match no column are ignored.
    ExampleWrapper<ApiLogEntity> queryWrapper = new ExampleWrapper<>(ApiLogEntity.class, params);
    IPage<ApiLogEntity> results = iService.apply(page, queryWrapper);
    return XResult.ok().setData(results);
  }

  @PostMapping("queryForList/{size}/{current}")
  public XResult queryForList(@PathVariable("size") long size,
      @PathVariable("current") long current, @RequestBody Map<String, String> params) {
    return queryForList(size, current, params, apiLogService::page);
  }

  @PostMapping("{shardingValue}/queryForList/{size}/{current}")
  public XResult queryForList(@PathVariable("shardingValue") String shardingValue,
      @PathVariable("size") long size,
      @PathVariable("current") long current, @RequestBody Map<String, String> params) {
    // The whole paging call, including building the wrapper, runs inside the proxy, so the query
    // is issued while the sharding value is in effect.
    return apiLogService.invokeProxy(shardingValue,
        () -> queryForList(size, current, params, apiLogService::page));
  }

  // Returns the boolean from save as data, so a failed insert still comes back as an ok result
  // carrying false.
  @PostMapping
  public XResult insert(@RequestBody ApiLogEntity apiLogEntity) {
    return XResult.ok().setData(apiLogService.save(apiLogEntity));
  }

  @PostMapping("{shardingValue}")
  public XResult insert(@PathVariable("shardingValue") String shardingValue,
      @RequestBody ApiLogEntity apiLogEntity) {
    return XResult.ok().setData(apiLogService.invokeProxy(shardingValue,
        () -> apiLogService.save(apiLogEntity)));
  }

  @DeleteMapping("{id}")
  public XResult removeById(@PathVariable("id") long id) {
    // As with insert, the ok result wraps whatever boolean removeById reports, including false
    // when no row matched.
    return XResult.ok().setData(apiLogService.removeById(id));
  }

  @DeleteMapping("{shardingValue}/{id}")
  public XResult removeById(@PathVariable("shardingValue") String shardingValue,
      @PathVariable("id") long id) {
    return XResult.ok().setData(apiLogService.invokeProxy(shardingValue,
        () -> apiLogService.removeById(id)));
  }

  @PutMapping
  public XResult updateById(@RequestBody ApiLogEntity apiLogEntity) {
    return XResult.ok().setData(apiLogService.updateById(apiLogEntity));
  }

  @PutMapping("{shardingValue}")
  public XResult updateById(@PathVariable("shardingValue") String shardingValue,
      @RequestBody ApiLogEntity apiLogEntity) {
    return XResult.ok()
        .setData(apiLogService.invokeProxy(shardingValue,
            () -> apiLogService.updateById(apiLogEntity)));
  }

  @GetMapping("{id}")
  public XResult selectById(@PathVariable("id") long id) {
    return XResult.ok().setData(apiLogService.getById(id));
  }

  @GetMapping("/{shardingValue}/{id}")
  public XResult selectById(@PathVariable("shardingValue") String shardingValue,
      @PathVariable("id") long id) {
    return XResult.ok().setData(apiLogService
        .invokeProxy(shardingValue, () -> apiLogService.getById(id)));
  }

  // POST on /{shardingValue}/{id} resends a record, while GET on the same shape reads it, so the
  // HTTP method alone picks the action. A missing record or repusher comes back as the service's
  // fail result, not an exception.
  @PostMapping("/{shardingValue}/{id}")
  public XResult repushById(@PathVariable("shardingValue") String shardingValue,
      @PathVariable("id") long id) {
    return apiLogService.invokeProxy(shardingValue, () -> apiLogService.repushById(id));
  }

  // The length of begin alone picks the format, and end is parsed with the same pattern. A
  // four-character begin covers the first day of the begin year through the last day of the end
  // year, six characters (yyyyMM) span whole months, and eight (yyyyMMdd) are taken as exact days.
  // An end in a different format makes the parse throw.
  @PutMapping("/migrate/{begin}/{end}")
  public XResult apiLogMigrate(@PathVariable("begin") String begin, @PathVariable("end") String end) {
    LocalDate firstDay;
    LocalDate lastDay;
    if (begin.length() == 4) {
      firstDay = Year.parse(begin).atDay(1);
      lastDay = Year.parse(end).atDay(1).with(TemporalAdjusters.lastDayOfYear());
    } else if (begin.length() == 6) {
      firstDay = YearMonth.parse(begin, DateTimeFormatter.ofPattern("yyyyMM")).atDay(1);
      lastDay = YearMonth.parse(end, DateTimeFormatter.ofPattern("yyyyMM")).atEndOfMonth();
    } else if (begin.length() == 8) {
      firstDay = LocalDate.parse(begin, DateTimeFormatter.ofPattern("yyyyMMdd"));
      lastDay = LocalDate.parse(end, DateTimeFormatter.ofPattern("yyyyMMdd"));
    } else {
      // Any other length of begin is rejected before anything is parsed.
      return XResult.fail("数据无效");
    }
    // A range migration passes 0 as the row limit, which skips the limit check in startupMigrate.
    return startupMigrate(firstDay, lastDay, 0);
  }

  @PutMapping("/migrate/same/{date}")
  public XResult apiLogMigrate(@PathVariable("date") String date) {
    // Same as the limited form with limit 0, so no limit check is applied.
    return apiLogMigrate(date, 0);
  }

  @PutMapping("/migrate/same/{date}/{limit}")
  public XResult apiLogMigrate(@PathVariable("date") String date, @PathVariable("limit") int limit) {
    LocalDate firstDay;
    LocalDate lastDay;
    if (date.length() == 4) {
      firstDay = Year.parse(date).atDay(1);
      lastDay = firstDay.with(TemporalAdjusters.lastDayOfYear());
    } else if (date.length() == 6) {
      YearMonth yearMonth = YearMonth.parse(date, DateTimeFormatter.ofPattern("yyyyMM"));
      firstDay = yearMonth.atDay(1);
      lastDay = yearMonth.atEndOfMonth();
    } else if (date.length() == 8) {
      firstDay = LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyyMMdd"));
      lastDay = firstDay;
    } else {
      return XResult.fail("数据无效");
    }
    return startupMigrate(firstDay, lastDay, limit);
  }

  // A positive maxRows must not exceed the pagination limit configured under the same property
  // prefix that MybatisPlusConfig binds onto the PaginationInterceptor, defaulting to 500. For
  // example, a limit of 600 with no configured value is rejected and 500 passes. Zero or a
  // negative value skips the check.
  private XResult startupMigrate(LocalDate firstDay, LocalDate lastDay, int maxRows) {
    if (maxRows > 0) {
      String limitKey = "local.global.mybatisplus.extension.pagination.limit";
      Integer limits = SpringUtils.getProperty(limitKey, Integer.class, 500);
      if (maxRows > limits) {
        return XResult.fail("超过了最大行数限制，请修改配置值-" + limitKey);
      }
    }
    // On success the response data is the resolved first and last day as a pair, so callers can
    // see which range the text input produced.
    apiLogMigrateLauncher.startup(firstDay, lastDay, maxRows);
    return XResult.ok().setData(Maps.immutableEntry(firstDay, lastDay));
  }

  @GetMapping("sleepForTest/{seconds}/{seqNo}")
  public XResult sleepForTest(@PathVariable("seconds") long seconds,
      @PathVariable("seqNo") String seqNo) {
    log.info("Sleeping {} - {}s", seqNo, seconds);
    // A true return from XDateUtils.sleep yields a fail result and false yields ok, and in both
    // cases the data is the current trace id.
    return (XDateUtils.sleep(seconds) ? XResult.fail("休眠中断") : XResult.ok())
        .setData(TraceIdUtils.getTraceId());
  }
}
