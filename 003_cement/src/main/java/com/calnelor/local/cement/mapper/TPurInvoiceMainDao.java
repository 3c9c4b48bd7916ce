/*
 * MyBatis-Plus mapper giving the service generic CRUD queries over invoice main entity rows.
 */
package com.calnelor.local.cement.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.local.cement.entity.TPurInvoiceMainEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface TPurInvoiceMainDao extends BaseMapper<TPurInvoiceMainEntity> {
}
