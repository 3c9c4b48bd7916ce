/*
 * Forwards red-letter query parameters unchanged to the inherited one-argument doPost.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.handler.XRestOperateSupport;
import com.calnelor.local.crc.openapi.service.RedLetterService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 红字查询管理
 *
 */
@Service
public class RedLetterServiceImpl extends XRestOperateSupport implements RedLetterService {

    /**
     * Spring calls this with the configured path and stores it in the uriPath field inherited from
     * XRestOperateSupport before any query runs.
     */
    @Value("${openapi.services.paths.redletterQuery}")
    public void setUriPath(String uriPath) {
        this.uriPath = uriPath;
    }

    @Override
    public XResult queryRedLetter(JSONObject params) {
        return doPost(params);
    }
}
