/*
 * Runs a caller-supplied sql string as an update, or as a query that returns rows as column maps.
 */
package com.calnelor.local.crpower.openapi.mapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface SQLOperationMapper{

    void update(@Param("sql") String sql);

    List<Map<String, Object>> query(@Param("sql") String sql);

}
