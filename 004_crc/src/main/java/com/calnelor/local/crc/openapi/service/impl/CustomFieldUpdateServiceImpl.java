/*
 * Posts a custom-field request through the inherited doPost to one of two paths read from
 * openapi.services.paths properties at startup. updateCustomField and updateDrawback differ only
 * in which path they use, and each returns the XResult of its post unchanged.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.CustomFieldRequest;
import com.calnelor.local.crc.openapi.handler.XRestClientSupport;
import com.calnelor.local.crc.openapi.service.CustomFieldUpdateService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 自定义字段更新
 */
@Service
public class CustomFieldUpdateServiceImpl extends XRestClientSupport implements CustomFieldUpdateService {

    @Value("${openapi.services.paths.customField}")
    private String customFieldPath;

    @Value("${openapi.services.paths.drawback}")
    private String drawbackPath;

    @Override
    public XResult updateCustomField(CustomFieldRequest request) {
        return doPost(customFieldPath, request);
    }

    @Override
    public XResult updateDrawback(CustomFieldRequest request) {
        return doPost(drawbackPath, request);
    }
}
