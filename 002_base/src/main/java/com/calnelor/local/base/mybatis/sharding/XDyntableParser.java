/*
 * Rewrites table names in SQL through the handlers in the shared XDyntableMaps bean, which is
 * injected as the base parser's handler map.
 */
package com.calnelor.local.base.mybatis.sharding;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.baomidou.mybatisplus.core.parser.SqlInfo;
import com.baomidou.mybatisplus.extension.parsers.DynamicTableNameParser;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnClass(MetaObjectHandler.class)
public class XDyntableParser extends DynamicTableNameParser {

  @Override
  public SqlInfo parser(MetaObject metaObject, String sql) {
    // With no handler registered it returns null and skips parsing the statement entirely.
    if (getTableNameHandlerMap().isEmpty()) {
      return null;
    }
    return super.parser(metaObject, sql);
  }

  @Autowired
  public void setXDyntableMaps(XDyntableMaps xDyntableMaps) {
    super.setTableNameHandlerMap(xDyntableMaps);
  }
}
