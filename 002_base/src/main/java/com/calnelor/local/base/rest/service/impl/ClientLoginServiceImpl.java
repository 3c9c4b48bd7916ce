/*
 * Obtains tokens with the single client id/secret configuration and sends them in the
 * "x-app-token" header. The org code is ignored both when building the cache key and when
 * fetching, so every org shares one cached token.
 */
package com.calnelor.local.base.rest.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.rest.OpenApiConfig;
import com.calnelor.local.base.rest.service.ClientLoginService;
import com.calnelor.local.base.util.XResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ClientLoginServiceImpl extends RestLoginServiceImpl implements ClientLoginService {
    private static final Logger log = LoggerFactory.getLogger(ClientLoginServiceImpl.class);

    public ClientLoginServiceImpl() {
        super("x-app-token");
    }

    @Override
    protected String getJwtKey(String orgCode) {
        OpenApiConfig.ClientTokenConfig config = openApiConfig.getClient();
        // The key is the same for every org code, so there is one cache entry.
        return config.getClientId() + "|" + config.getSecret();
    }

    @Override
    protected XResult fromServer(String orgCode) {
        OpenApiConfig.ClientTokenConfig client = openApiConfig.getClient();
        JSONObject tokenParams = new JSONObject();
        tokenParams.put("clientId", client.getClientId());
        tokenParams.put("secret", client.getSecret());

        String url = openApiConfig.getBaseUrl() + client.getUrl();
        // The result is returned unchanged, so its data must already be the token string that the
        // base class caches and puts in the header.
        return openApiClient.postForObject(url, tokenParams);
    }
}
