/*
 * Turns a map of entity property names to text values into MyBatis-Plus query conditions. Each
 * value may carry prefixes that are stripped in a fixed order: "@" groups by the column, then "<"
 * or ">" orders it ascending or descending. A "from~to" remainder becomes a between on parsed
 * date-times, and anything else becomes a like or an equals. For example, "@>%abc" groups by the
 * column, orders it descending and adds likeLeft with "abc".
 */
package com.calnelor.local.base.mybatis;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.LambdaUtils;
import com.baomidou.mybatisplus.core.toolkit.support.ColumnCache;
import com.calnelor.local.base.util.XDateUtils;

import java.util.Map;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;

public class ExampleWrapper<T> extends QueryWrapper<T> {
  /**
   * Keys are formatted property names and values hold the real column names, so only keys that map
   * to a known column produce SQL.
   */
  private Map<String, ColumnCache> columnMap;
  /**
   * Collects the columns grouped with "@", so the select list can be narrowed to them after all
   * entries are processed.
   */
  private StringJoiner groupJoiner;

  public ExampleWrapper(Class<T> entityClass, Map<String, String> params) {
    super.setEntityClass(entityClass);
    this.groupJoiner = new StringJoiner(",");
    this.columnMap = LambdaUtils.getColumnMap(getEntityClass());
    params.forEach(this::forEach);
    // Once any column is grouped, the select is limited to the grouped columns, because a grouped
    // query can only return grouped columns or aggregates.
    if (groupJoiner.length() > 0) {
      super.select(groupJoiner.toString());
    }
  }

  private void forEach(String key, String val) {
    // The key is formatted the same way as the column map keys, so the request can use the plain
    // property name.
    key = LambdaUtils.formatKey(key);
    // Unknown properties and blank values are dropped silently, adding no condition at all.
    if (!columnMap.containsKey(key) || StringUtils.isBlank(val)) {
      return;
    }
    String column = columnMap.get(key).getColumn();
    // Group and order prefixes are removed before the condition is read, so "@<abc" groups and
    // orders ascending and then matches "abc". If nothing is left after the prefixes, only the
    // ordering or grouping applies.
    val = toGroupBy(column, val);
    val = toOrderBy(column, val);
    if (toBetween(column, val)) {
      return;
    }
    toLike(column, val);
  }

  private String toGroupBy(String column, String val) {
    if (val.startsWith("@")) {
      val = val.substring(1);
      groupJoiner.add(column);
      super.groupBy(column);
    }
    return val;
  }

  private String toOrderBy(String column, String val) {
    if (val.startsWith("<")) {
      val = val.substring(1);
      super.orderByAsc(column);
    } else if (val.startsWith(">")) {
      val = val.substring(1);
      super.orderByDesc(column);
    }
    return val;
  }

  private String toLike(String column, String val) {
    if (StringUtils.isBlank(val)) {
      return val;
    }
    boolean llike = val.startsWith("%");
    // A lone "%" counts as left-like only, because the length check stops the same character from
    // also counting as the right end. The result is likeLeft with an empty value.
    boolean rlike = val.length() > 1 && val.endsWith("%");
    String value = val.substring(llike ? 1 : 0, val.length() - (rlike ? 1 : 0));
    if (llike && rlike) {
      super.like(column, value);
    } else if (llike) {
      super.likeLeft(column, value);
    } else if (rlike) {
      super.likeRight(column, value);
    } else {
      // Equals uses the unchanged val, since no percent sign was stripped.
      super.eq(column, val);
    }
    return val;
  }

  private boolean toBetween(String column, String val) {
    // Needs exactly two parts: "a~b" gives between, while "a~" splits to one part because trailing
    // empty strings are dropped, so it falls through to an equals on "a~".
    String[] splits = val.split("~");
    boolean result = splits.length == 2;
    if (result) {
      super.between(column, XDateUtils.toLocalDateTime(splits[0]),
          XDateUtils.toLocalDateTime(splits[1]));
    }
    return result;
  }
}
