/*
 * Two updates of one invoice from a CustomFieldRequest: a custom field value, and the drawback
 * flag.
 */
package com.calnelor.local.crc.openapi.service;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.CustomFieldRequest;

/**
 * 自定义字段更新
 */
public interface CustomFieldUpdateService {

    XResult updateCustomField(CustomFieldRequest request);

    XResult updateDrawback(CustomFieldRequest request);
}
