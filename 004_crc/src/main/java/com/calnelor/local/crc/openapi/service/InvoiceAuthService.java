/*
 * Runs an auth check for one invoice request and answers with an XResult.
 */
package com.calnelor.local.crc.openapi.service;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceAuthRequest;

/**
 * 认证接口
 */
public interface InvoiceAuthService {

    XResult authCheck(InvoiceAuthRequest authRequest);
}
