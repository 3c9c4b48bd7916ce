package com.calnelor.local.crc.openapi.handler;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.crc.openapi.domain.InvoiceAuthRequest;

/**
 * Steps around an auth check call.
 */
public interface AuthCheckHandler extends XOperateHandler<JSON, InvoiceAuthRequest> {
}
