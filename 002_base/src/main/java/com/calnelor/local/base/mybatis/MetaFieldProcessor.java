/*
 * Fills audit timestamps automatically when MyBatis-Plus inserts or updates an entity. insertFill
 * sets createTime and updateTime, and updateFill sets only updateTime. For each field name, the
 * setter type is found on the bean, or on the entity inside a parameter map, and a fresh
 * LocalDateTime or Date is written only when the type accepts one. Entities without such a field,
 * or with another type, are left alone, and any failure is logged at trace level without stopping
 * the statement.
 */
package com.calnelor.local.base.mybatis;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;

import java.time.LocalDateTime;
import java.util.Date;

import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.wrapper.BeanWrapper;
import org.apache.ibatis.reflection.wrapper.MapWrapper;
import org.apache.ibatis.reflection.wrapper.ObjectWrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnClass(value = {MetaObjectHandler.class})
public class MetaFieldProcessor implements MetaObjectHandler {
  private static final Logger log = LoggerFactory.getLogger(MetaFieldProcessor.class);

  // Returns null when the field cannot be set, which tells the caller to skip it. Wrapper types
  // other than bean and map also yield null.
  private Class<?> getMetaFieldType(String fieldName, MetaObject metaObject) {
    Class<?> metaFieldType = null;
    ObjectWrapper objectWrapper = metaObject.getObjectWrapper();
    if (objectWrapper instanceof BeanWrapper) {
      if (metaObject.hasSetter(fieldName)) {
        metaFieldType = metaObject.getSetterType(fieldName);
      }
    } else if (objectWrapper instanceof MapWrapper) {
      // When the statement parameter is a map, MyBatis-Plus keeps the entity under the "et" key,
      // so the entity's field is tried first. The top-level key is used only when that lookup
      // resolves to plain Object.
      metaFieldType = metaObject.getSetterType("et." + fieldName);
      if (Object.class.equals(metaFieldType) && metaObject.hasSetter(fieldName)) {
        metaFieldType = metaObject.getSetterType(fieldName);
      }
    }
    return metaFieldType;
  }

  private void setMetaFieldByName(String fieldName, MetaObject metaObject) {
    try {
      final Class<?> metaFieldType = getMetaFieldType(fieldName, metaObject);
      if (metaFieldType == null) {
        return;
      }
      Object fieldVal = null;
      // LocalDateTime is checked first, so a field declared as Object gets a LocalDateTime. A
      // subclass field such as java.sql.Timestamp matches neither branch and stays unset.
      if (metaFieldType.isAssignableFrom(LocalDateTime.class)) {
        fieldVal = LocalDateTime.now();
      } else if (metaFieldType.isAssignableFrom(Date.class)) {
        fieldVal = new Date();
      }
      if (fieldVal != null) {
        setFieldValByName(fieldName, fieldVal, metaObject);
      }
    } catch (Exception e) {
      // Errors are swallowed at trace level so that a missing or odd field never aborts the insert
      // or update.
      log.trace("MetaObjectHandlerFailure-{}", fieldName, e);
    }
  }

  @Override
  public void insertFill(MetaObject metaObject) {
    setMetaFieldByName("createTime", metaObject);
    setMetaFieldByName("updateTime", metaObject);
  }

  @Override
  public void updateFill(MetaObject metaObject) {
    setMetaFieldByName("updateTime", metaObject);
  }
}
