/*
 * Keeps suffix tables in step with each handler's strategy, once at ApplicationReadyEvent and then
 * on a cron schedule, 05:00 daily by default. Spring Boot publishes ApplicationStartedEvent before
 * ApplicationReadyEvent, so the table cache and handler map are already filled on the first run.
 * Each pass makes sure the current table exists and creates the next one on the last day of a
 * period. On the first day it drops old tables beyond the backup count.
 */
package com.calnelor.local.base.mybatis.sharding;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.calnelor.local.base.util.SpringUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnClass(MetaObjectHandler.class)
public class XDyntableSchedule implements ApplicationListener<ApplicationReadyEvent> {

  private static final Logger log = LoggerFactory.getLogger(XDyntableSchedule.class);

  @Autowired private XDyntableManager xDyntableManager;

  @Autowired private XDyntableMaps xDyntableMaps;

  @Override
  public void onApplicationEvent(ApplicationReadyEvent event) {
    doDispose();
  }

  @Scheduled(cron = "${local.global.xdyntable.cron:0 0 5 * * ?}")
  public void doDispose() {
    log.debug("xDyntable dispose starting - {}", xDyntableMaps);
    xDyntableMaps.forEach(
        (tableName, handler) -> {
          XDyntableHandler xDyntableHandler = (XDyntableHandler) handler;
          XDyntableStrategy xDyntableStrategy = xDyntableHandler.getStrategy();
          log.debug("xDyntable dispose - [{}]{}", tableName, handler);
          // Obtain:create
          xDyntableManager.getOrCreateTable(tableName, xDyntableStrategy.obtain());
          // Last:create
          if (xDyntableStrategy.isLastDay()) {
            xDyntableManager.getOrCreateTable(tableName, xDyntableStrategy.next());
          }
          // First:dispose
          if (xDyntableStrategy.isFirstDay()) {
            disposeBackups(tableName, xDyntableHandler.getBackups(), xDyntableStrategy);
          }
        });
  }

  private void disposeBackups(
      String tableName, String backupsExpr, XDyntableStrategy xDyntableStrategy) {
    // backups is resolved on each run; a missing or non-numeric value becomes 0, which skips
    // disposal.
    int backups = NumberUtils.toInt(SpringUtils.resolveStringValue(backupsExpr));
    if (backups <= 0) {
      return;
    }
    Set<String> backupsTables = new HashSet<>();
    backupsTables.add(tableName + "_" + xDyntableStrategy.obtain());
    // The keep set is the current suffix plus prev(1) through prev(backups); with backups 3 that
    // is four tables.
    for (int i = 1; i <= backups; i++) {
      backupsTables.add(tableName + "_" + xDyntableStrategy.prev(i));
    }
    backupsTables =
        backupsTables.stream().map(String::toLowerCase).collect(Collectors.toSet());
    String[] tableNames = xDyntableManager.getTableNames().keySet().toArray(new String[0]);
    String prefix = tableName.toLowerCase() + "_";
    // Digits are masked to compare shapes: if obtain() gave 202405 the shape is 000000, so
    // orders_202401 matches and orders_detail does not.
    String suffixShape = xDyntableStrategy.obtain().toLowerCase().replaceAll("\\d", "0");
    for (String tname : tableNames) {
      // Every cached name that is the base name plus "_" and a suffix shaped like the current one
      // (digits may differ) and is not in the keep set gets dropped; other tables sharing the
      // prefix, such as base_detail, are left alone.
      if (!backupsTables.contains(tname) && tname.startsWith(prefix)
          && tname.substring(prefix.length()).replaceAll("\\d", "0").equals(suffixShape)) {
        xDyntableManager.doDropTable(tname);
      }
    }
  }
}
