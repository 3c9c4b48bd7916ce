/*
 * Obtains tokens per org from a map of username/password entries and sends them in the
 * "xforce-saas-token" header. A null or empty org code selects the "default" entry, both for the
 * cache key and for the request, so the two always agree on which credentials are used.
 */
package com.calnelor.local.base.rest.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.rest.OpenApiConfig;
import com.calnelor.local.base.rest.service.NormalLoginService;
import com.calnelor.local.base.util.XResult;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class NormalLoginServiceImpl extends RestLoginServiceImpl implements NormalLoginService {
    private static final Logger log = LoggerFactory.getLogger(NormalLoginServiceImpl.class);

    public NormalLoginServiceImpl() {
        super("xforce-saas-token");
    }

    @Override
    protected String getJwtKey(String orgCode) {
        Map<String, OpenApiConfig.NormalTokenConfig> tokenConfig = openApiConfig.getNormal();
        orgCode = StringUtils.isEmpty(orgCode) ? "default" : orgCode;
        // The org code must have an entry in the map; a missing one gives null here and the next
        // line fails.
        OpenApiConfig.NormalTokenConfig normalTokenConfig = tokenConfig.get(orgCode);
        return normalTokenConfig.getUsername() + "|" + normalTokenConfig.getPassword();
    }

    @Override
    protected XResult fromServer(String orgCode) {
        Map<String, OpenApiConfig.NormalTokenConfig> tokenConfig = openApiConfig.getNormal();
        orgCode = StringUtils.isEmpty(orgCode) ? "default" : orgCode;
        // Resolved again from the same map so the fetch uses the same credentials as the cache key
        // built by getJwtKey.
        OpenApiConfig.NormalTokenConfig normalTokenConfig = tokenConfig.get(orgCode);
        JSONObject tokenParams = new JSONObject();
        tokenParams.put("username", normalTokenConfig.getUsername());
        tokenParams.put("password", normalTokenConfig.getPassword());

        String url = openApiConfig.getBaseUrl() + normalTokenConfig.getUrl();
        XResult xResult = openApiClient.postForObject(url, tokenParams);
        if (xResult != null && xResult.isOk()) {
            // The server's data is an object holding the token under the header's name, for
            // example {"xforce-saas-token": "..."}. It is replaced by the bare string so the base
            // class caches and sends only the token.
            JSONObject xSaasToken = xResult.getJSONData();
            xResult.setData(xSaasToken.getString(tokenHeaderName));
        }
        return xResult;
    }
}
