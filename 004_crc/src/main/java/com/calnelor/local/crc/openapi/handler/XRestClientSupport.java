package com.calnelor.local.crc.openapi.handler;

import com.calnelor.local.base.rest.service.ClientLoginService;
import com.calnelor.local.base.util.XResult;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Posts to the platform's open API with the client login token.
 */
public abstract class XRestClientSupport {

    @Autowired
    private ClientLoginService clientLoginService;

    /**
     * A uri starting with "http" is used as given, else it is appended to openapi.baseUrl.
     */
    public XResult doPost(String uri, Object data) {
        return clientLoginService.sendRequest(uri, data);
    }
}
