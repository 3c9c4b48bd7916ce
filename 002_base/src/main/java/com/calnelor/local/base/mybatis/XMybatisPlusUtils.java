/*
 * Maps MyBatis-Plus entity metadata to SQL names: field2Column turns a getter method reference
 * into its column name, and getTableName returns an entity class's table name. Both read caches
 * that MyBatis-Plus fills when it builds table info for an entity.
 */
package com.calnelor.local.base.mybatis;

import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.core.toolkit.LambdaUtils;
import com.baomidou.mybatisplus.core.toolkit.support.ColumnCache;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.core.toolkit.support.SerializedLambda;

import java.util.Map;

import org.apache.ibatis.reflection.property.PropertyNamer;

public final class XMybatisPlusUtils {

  public static <T> String field2Column(SFunction<T, ?> func) {
    SerializedLambda lambda = LambdaUtils.resolve(func);
    Map<String, ColumnCache> columnMap = LambdaUtils.getColumnMap(lambda.getImplClass());
    // For Order::getCreateTime the impl method is getCreateTime, which gives the property
    // createTime, and its formatted key finds the column cache.
    String fieldName = PropertyNamer.methodToProperty(lambda.getImplMethodName());
    ColumnCache columnCache = columnMap.get(LambdaUtils.formatKey(fieldName));
    return columnCache.getColumn();
  }

  public static String getTableName(Class<?> domainClass) {
    return TableInfoHelper.getTableInfo(domainClass).getTableName();
  }
}
