/*
 * Shared map from base table name to its table-name handler: XDyntableListener fills it at
 * startup, XDyntableParser uses it to rewrite SQL, and XDyntableSchedule iterates it.
 */
package com.calnelor.local.base.mybatis.sharding;

import com.baomidou.mybatisplus.extension.parsers.ITableNameHandler;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnClass(ITableNameHandler.class)
public class XDyntableMaps extends HashMap<String, ITableNameHandler> {
  private static final Logger log = LoggerFactory.getLogger(XDyntableMaps.class);
}
