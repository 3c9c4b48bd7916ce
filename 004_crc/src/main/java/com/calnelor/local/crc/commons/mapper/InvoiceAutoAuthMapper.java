/*
 * MyBatis-Plus mapper for the inherited CRUD calls on T_INVOICE_AUTO_AUTH_REQUEST rows, with no
 * added queries.
 */
package com.calnelor.local.crc.commons.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.local.crc.openapi.domain.InvoiceAutoAuthRequest;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface InvoiceAutoAuthMapper extends BaseMapper<InvoiceAutoAuthRequest> {
}
