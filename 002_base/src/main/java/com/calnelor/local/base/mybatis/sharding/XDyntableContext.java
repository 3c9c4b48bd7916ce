/*
 * Holds, per thread, suffixes that override the sharding strategy for particular tables;
 * XDyntableHandler checks this map before asking the strategy, and XDyntableProxy sets and clears
 * it around a call.
 */
package com.calnelor.local.base.mybatis.sharding;

import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-thread map from table name to a forced suffix. A child thread starts with a copy of its
 * parent's entries.
 */
public class XDyntableContext extends InheritableThreadLocal<Map<String, String>> {

  /**
   * volatile, so the double-checked lock in getInstance publishes a fully built instance.
   */
  private static volatile XDyntableContext instance;

  private XDyntableContext() {}

  public static XDyntableContext getInstance() {
    if (null == instance) {
      synchronized (XDyntableContext.class) {
        if (null == instance) {
          instance = new XDyntableContext();
        }
      }
    }
    return instance;
  }

  public void setDomainClass(Class<?> domainClass) {
    // An empty suffix forces the unsuffixed base table, because getOrCreateTable returns the base
    // name for a blank suffix.
    setDomainClass(domainClass, "");
  }

  public void setDomainClass(Class<?> domainClass, String suffix) {
    String tableName = TableInfoHelper.getTableInfo(domainClass).getTableName();
    this.get().put(tableName, suffix);
  }

  @Override
  protected Map<String, String> childValue(Map<String, String> parentValue) {
    return new HashMap<>(parentValue);
  }

  @Override
  protected Map<String, String> initialValue() {
    return new HashMap<>();
  }
}
