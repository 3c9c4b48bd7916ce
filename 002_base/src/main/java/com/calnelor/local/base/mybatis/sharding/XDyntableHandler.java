/*
 * Rewrites a table name in MyBatis-Plus SQL to its current suffix table. The constructor fixes the
 * strategy once. Each dynamicTableName call picks a suffix and asks XDyntableManager for the table
 * name, which creates the table if it is not yet known.
 */
package com.calnelor.local.base.mybatis.sharding;

import com.baomidou.mybatisplus.extension.parsers.ITableNameHandler;
import com.calnelor.local.base.util.SpringUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.reflection.MetaObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

public class XDyntableHandler implements ITableNameHandler {

  private static final Logger log = LoggerFactory.getLogger(XDyntableHandler.class);

  private String backups;

  private XDyntableManager manager;

  private XDyntableStrategy strategy;

  public XDyntableHandler(XDyntable xDyntable, XDyntableManager xDyntableManager) {
    this.manager = xDyntableManager;
    this.backups = xDyntable.backups();

    String strategyBean = xDyntable.strategyBean();
    Class<? extends XDyntableStrategy> strategyClass = xDyntable.strategyClass();
    // A non-blank strategyBean is resolved for placeholders, loaded as a class and used in place
    // of strategyClass. Either way the strategy is fetched from the Spring context by type, so it
    // must be a bean.
    if (StringUtils.isNotBlank(strategyBean)) {
      strategyBean = SpringUtils.resolveStringValue(strategyBean);
      @SuppressWarnings("unchecked")
      Class<? extends XDyntableStrategy> resolveClass =
          (Class<? extends XDyntableStrategy>)
              ClassUtils.resolveClassName(strategyBean, this.getClass().getClassLoader());
      strategyClass = resolveClass;
    }
    this.strategy = SpringUtils.getContext().getBean(strategyClass);
  }

  @Override
  public String dynamicTableName(MetaObject metaObject, String sql, String tableName) {

    String tableSuffix;
    // Uses containsKey rather than a null check, so a forced empty suffix still counts and routes
    // to the base table.
    if (XDyntableContext.getInstance().get().containsKey(tableName)) {
      tableSuffix = XDyntableContext.getInstance().get().get(tableName);
    } else {
      tableSuffix = strategy.obtain();
    }
    return manager.getOrCreateTable(tableName, tableSuffix);
  }

  @Override
  public String toString() {
    return strategy + " - backups: " + backups;
  }

  public String getBackups() {
    return backups;
  }

  public XDyntableStrategy getStrategy() {
    return strategy;
  }
}
