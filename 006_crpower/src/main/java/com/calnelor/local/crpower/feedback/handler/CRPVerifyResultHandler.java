/*
 * A Spring-registered after-dispatch hook for verification results that passes the incoming result
 * on without changing it.
 */
package com.calnelor.local.crpower.feedback.handler;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchAfterHandler;
import com.calnelor.local.crc.openapi.service.CustomFieldUpdateService;
import com.calnelor.local.crpower.openapi.mapper.CompanyMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CRPVerifyResultHandler implements VerifyResultDispatchAfterHandler {

    @Autowired
    private CompanyMapper companyMapper;

    @Autowired
    private CustomFieldUpdateService customFieldUpdateService;
    @Override
    public XResult execute(XResult xResult, Object data) {
        // The result comes back as the same object it was given; neither the data argument nor the
        // injected mapper and service are touched here.
        return xResult;
    }
}
