/*
 * MyBatis-Plus mapper for PurchaserStructureConvertEntity that adds nothing to BaseMapper; the
 * conversion service is built on it.
 */
package com.calnelor.local.crpower.openapi.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.local.crpower.openapi.entity.PurchaserStructureConvertEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface PurchaserStructureConvertMapper extends BaseMapper<PurchaserStructureConvertEntity> {

}
