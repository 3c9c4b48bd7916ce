package com.calnelor.local.crc.openapi.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.redis.expired.XRedisKeyExpired;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.aspect.StatInvIdentity;
import com.calnelor.local.crc.commons.aspect.StatInvVerifyRequest;
import com.calnelor.local.crc.openapi.handler.XRestOperateSupport;
import com.calnelor.local.crc.openapi.service.InvoiceVerifyService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 验真请求
 */
@Service
public class InvoiceVerifyServiceImpl extends XRestOperateSupport<JSONObject, JSONObject> implements InvoiceVerifyService {

    @Value("${openapi.services.paths.verifyRequest}")
    public void setUriPath(String uriPath) {
        this.uriPath = uriPath;
    }

    /**
     * The origin code is kept in a stat row and, after a successful post, in the Redis key
     * veri_{code}_{no}_{origin}, so the verify result can be routed by it. While that key lives,
     * the same request is answered ok without posting.
     */
    @Override
    @StatInvVerifyRequest(originCode = "#{#p0[originCode]}",
            identify = @StatInvIdentity(invoiceCode = "#{#p0[invoiceCode]}", invoiceNo = "#{#p0[invoiceNo]}"))
    @XRedisKeyExpired(key = "#{'veri_'+#p0[invoiceCode]+'_'+#p0[invoiceNo]+'_'+#p0[originCode]}",
            value = "#{#p0[originCode]}", persist = "#{#result.isOk()}",
            fallback = "#{T(com.calnelor.local.base.util.XResult).ok()}")
    public XResult verifyRequest(JSONObject requestData) {
        return doPost(requestData);
    }
}
