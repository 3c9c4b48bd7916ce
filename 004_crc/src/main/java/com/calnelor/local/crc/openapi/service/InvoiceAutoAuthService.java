package com.calnelor.local.crc.openapi.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceAutoAuthRequest;

/**
 * 自动勾选认证接口
 */
public interface InvoiceAutoAuthService extends IService<InvoiceAutoAuthRequest> {

    /**
     * Records an auth result envelope for the re-auth job.
     */
    void dealResult(XResult request);
}
