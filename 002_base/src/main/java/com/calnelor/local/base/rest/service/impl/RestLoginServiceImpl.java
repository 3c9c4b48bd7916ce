/*
 * Base for services that call the open API with a cached JWT access token. A subclass supplies the
 * cache key and the server fetch, and getAccessToken tries the cache first, then the server.
 * getTokenHeaders turns the token into JSON headers, and the three request methods resolve the URL
 * and POST or GET through openApiClient. Tokens are cached per instance and reused until they are
 * within 30 s of expiry.
 */
package com.calnelor.local.base.rest.service.impl;

import com.calnelor.local.base.json.JJwtUtils;
import com.calnelor.local.base.rest.OpenApiClient;
import com.calnelor.local.base.rest.OpenApiConfig;
import com.calnelor.local.base.rest.client.XTokenValidateException;
import com.calnelor.local.base.rest.service.RestLoginService;
import com.calnelor.local.base.util.XResult;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public abstract class RestLoginServiceImpl implements RestLoginService {
    private static final Logger log = LoggerFactory.getLogger(RestLoginServiceImpl.class);
    @Autowired
    protected OpenApiClient openApiClient;
    @Autowired
    protected OpenApiConfig openApiConfig;
    protected String tokenHeaderName;
    /**
     * Maps the key from getJwtKey (credentials joined by "|") to the raw token. Entries are only
     * replaced, never removed for good.
     */
    protected ConcurrentMap<String, String> jwtCaches;

    protected RestLoginServiceImpl(String tokenHeaderName) {
        this.tokenHeaderName = tokenHeaderName;
        this.jwtCaches = new ConcurrentHashMap<>();
    }

    private XResult getTokenHeaders(String orgCode) {
        // getAccessToken throws when no token can be had. On success, the result's data changes
        // here from the token string to the headers.
        XResult xResult = getAccessToken(orgCode);
        if (xResult.isOk()) {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setContentType(MediaType.APPLICATION_JSON_UTF8);
            httpHeaders.add(this.tokenHeaderName, xResult.getData());

            xResult.setData(httpHeaders);
        }
        return xResult;
    }

    @Override
    public XResult sendRequest(String path, Object body) {
        // A null org code lets the subclass choose its default credentials.
        XResult xResult = getTokenHeaders(null);
        if (xResult.isOk()) {
            HttpHeaders tokenHeaders = xResult.getData();
            String requestUrl;
            // A path starting with "http", in any case and so also "https", is used as is. Any
            // other path is appended to the base URL, for example "/api/x" becomes baseUrl +
            // "/api/x".
            if (path.toLowerCase().startsWith("http")) {
                requestUrl = path;
            } else {
                requestUrl = openApiConfig.getBaseUrl() + path;
            }

            xResult = openApiClient.postForObject(requestUrl, body, tokenHeaders);
        }

        return xResult;
    }

    @Override
    public XResult sendRequest(String orgCode, String path, Object body) {
        XResult xResult = getTokenHeaders(orgCode);
        if (xResult.isOk()) {
            String requestUrl = null;
            HttpHeaders tokenHeaders = xResult.getData();
            if (path.toLowerCase().startsWith("http")) {
                requestUrl = path;
            } else {
                requestUrl = openApiConfig.getBaseUrl() + path;
            }

            xResult = openApiClient.postForObject(requestUrl, body, tokenHeaders);
        }

        return xResult;
    }

    @Override
    public XResult getRequest(String orgCode, String path, Object body) {
        XResult xResult = getTokenHeaders(orgCode);
        if (xResult.isOk()) {
            String requestUrl = null;
            HttpHeaders tokenHeaders = xResult.getData();
            if (path.toLowerCase().startsWith("http")) {
                requestUrl = path;
            } else {
                requestUrl = openApiConfig.getBaseUrl() + path;
            }

            xResult = openApiClient.get(requestUrl, body, tokenHeaders);
        }

        return xResult;
    }

    protected abstract String getJwtKey(String orgCode);

    protected abstract XResult fromServer(String orgCode);

    protected XResult fromCache(String jwtKey) {
        // A missing or empty entry fails, which makes getAccessToken fetch from the server.
        if (jwtCaches.isEmpty() || StringUtils.isEmpty(jwtCaches.get(jwtKey))) {
            return XResult.fail();
        }

        String xSaasToken = jwtCaches.get(jwtKey);
        Date expiration = JJwtUtils.parseClaims(xSaasToken).getExpiration();
        long expSecond = expiration.toInstant().getEpochSecond();
        long nowSecond = new Date().toInstant().getEpochSecond();
        // The token is reused only with more than 30 s left: 40 s left reuses it, 30 s or less
        // fetches a new one, so a token does not expire in flight.
        if (expSecond - nowSecond > 30) {
            return XResult.ok().setData(xSaasToken);
        } else {
            return XResult.fail("Token has expired");
        }
    }

    public XResult getAccessToken(String orgCode) {
        String jwtKey = getJwtKey(orgCode);
        XResult xResult = fromCache(jwtKey);
        if (xResult.isOk()) {
            log.trace("Using cache token");
        } else {
            xResult = fromServer(orgCode);
            if (xResult == null || !xResult.isOk()) {
                // Uses the server's message, or a fixed text when the result is null or the
                // message is blank. It is prefixed with the header name, as in "[x-app-token]...".
                String message = StringUtils.defaultIfBlank(xResult == null ? "" : xResult.getMsg(), "未获取到访问令牌");
                throw new XTokenValidateException("[" + tokenHeaderName + "]" + message);
            }

            // Threads that miss the cache at the same time each fetch a token, and the last put
            // wins.
            jwtCaches.remove(jwtKey);
            jwtCaches.put(jwtKey, xResult.getData());
        }
        // On every path that returns, data holds the token string.
        return xResult;
    }
}
