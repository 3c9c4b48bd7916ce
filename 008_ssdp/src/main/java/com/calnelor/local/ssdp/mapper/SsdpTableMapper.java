package com.calnelor.local.ssdp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.local.ssdp.domain.SsdpTable;

import org.apache.ibatis.annotations.Mapper;

/**
 * 电子发票表(ssdp_table)
 */
@Mapper
public interface SsdpTableMapper extends BaseMapper<SsdpTable> {
}
