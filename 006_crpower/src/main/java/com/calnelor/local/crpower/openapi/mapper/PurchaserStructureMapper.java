/*
 * Mapper on the bi data source, chosen by @DS. Besides BaseMapper CRUD, it adds a batch save of
 * tax items, update and query calls that run a caller-supplied sql string, and a company lookup by
 * tax number.
 */
package com.calnelor.local.crpower.openapi.mapper;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.local.crpower.openapi.entity.CompanyEntity;
import com.calnelor.local.crpower.openapi.entity.PurchaserStructureEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
@DS("bi")
public interface PurchaserStructureMapper extends BaseMapper<PurchaserStructureEntity> {

    void savePurchaserTaxItem(List<PurchaserStructureEntity> list);

    void update(@Param("sql") String sql);

    List<Map<String, Object>> query(@Param("sql") String sql);

    CompanyEntity queryByTaxNo(@Param("taxNo") String taxNo);

}
