/*
 * MyBatis-Plus mapper giving generic CRUD on CompanyEntity; it declares no methods of its own.
 */
package com.calnelor.local.crpower.openapi.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.local.crpower.openapi.entity.CompanyEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CompanyMapper extends BaseMapper<CompanyEntity> {

}
