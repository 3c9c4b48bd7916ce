/*
 * Sends token-authenticated POST or GET calls to the open API, optionally per org code.
 */
package com.calnelor.local.base.rest.service;

import com.calnelor.local.base.util.XResult;

public interface RestLoginService {
    XResult sendRequest(String path, Object body);

    XResult sendRequest(String orgCode, String path, Object body);

    XResult getRequest(String orgCode, String path, Object body);
}
