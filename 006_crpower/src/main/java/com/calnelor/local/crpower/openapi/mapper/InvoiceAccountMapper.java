package com.calnelor.local.crpower.openapi.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.local.crpower.openapi.entity.InvoiceAccountEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 发票
 * </p>
 *
 */
@Mapper
public interface InvoiceAccountMapper extends BaseMapper<InvoiceAccountEntity> {

}
