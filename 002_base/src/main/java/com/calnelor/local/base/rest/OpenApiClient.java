/*
 * Sends POST and GET calls to a platform API through the injected RestTemplate and returns the
 * reply as an XResult. HTTP error responses become results rather than exceptions: the error body
 * is parsed as an XResult, with fallbacks when it is blank or unparseable. Each request method
 * takes optional headers and logs the URL, headers, body and result at trace level. A
 * ResourceAccessException is not caught, so the retry annotation can repeat the call. trimUrl
 * shortens the URL for the log annotation's label.
 */
package com.calnelor.local.base.rest;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.json.JsonUtils;
import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.retry.annotation.Backoff;
import org.springframework.retry.annotation.Retryable;
import org.springframework.stereotype.Component;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Component
public class OpenApiClient {

    private static final Logger log = LoggerFactory.getLogger(OpenApiClient.class);

    @Resource
    private RestTemplate restTemplate;

    /**
     * Only ResourceAccessException triggers a retry, with up to 3 attempts. The waits are 2000 ms
     * before the second attempt and 4000 ms before the third, since the multiplier doubles the
     * delay. Error responses are caught below and never retried.
     */
    @Retryable(value = ResourceAccessException.class, maxAttempts = 3, backoff = @Backoff(delay = 2000L, multiplier = 2.0))
    @ApiLog(value = "请求平台API@#{@openApiClient.trimUrl(#p0)}", store = "#{!#p0.contains('/login')}", include = 1)
    public XResult postForObject(String url, Object params, HttpHeaders... headers) {
        Object request = params;

        log.trace("Open api request starting - {}", url);

        // Only the first HttpHeaders argument is used. Without one, the raw params object is
        // posted as the body.
        if (headers.length > 0){

            // The guard skips JSON serialisation when trace logging is off.
            if (log.isTraceEnabled()) {
                log.trace("Open api request headers - {}", JSON.toJSONString(headers[0]));
            }

            request = new HttpEntity<>(params, headers[0]);
        }
        if (log.isTraceEnabled()) {
            log.trace("Open api request body - {}", JSON.toJSONString(params));
        }

        XResult xResult;
        try {
            xResult = restTemplate.postForObject(url, request, XResult.class);
        } catch (RestClientResponseException e) {
            log.warn("OpenAPI failure RestClientResponseException - {}", e.getStatusText(), e);
            String respBody = e.getResponseBodyAsString();
            // A blank error body gives XResult.of(e). Otherwise the body is parsed as an XResult,
            // and if parsing yields nothing, the raw text becomes a failure result.
            if (StringUtils.isBlank(respBody)) {
                xResult = XResult.of(e);
            } else {
                xResult = JsonUtils.parseObject(respBody, XResult.class).orElse(XResult.fail(respBody));
            }
        }
        log.trace("Open api request result - {}", xResult);

        return xResult;
    }

    @Retryable(value = ResourceAccessException.class, maxAttempts = 3, backoff = @Backoff(delay = 2000L, multiplier = 2.0))
    @ApiLog(value = "请求平台API@#{@openApiClient.trimUrl(#p0)}", store = "#{!#p0.contains('/login')}", include = 1)
    public XResult get(String url, Object params, HttpHeaders... headers) {

        // A null entity sends the GET without custom headers.
        HttpEntity<?> request = null;

        log.trace("Open api request starting - {}", url);

        if (headers.length > 0){

            if (log.isTraceEnabled()) {
                log.trace("Open api request headers - {}", JSON.toJSONString(headers[0]));
            }

            request = new HttpEntity<>(headers[0]);
        }
        if (log.isTraceEnabled()) {
            log.trace("Open api request body - {}", JSON.toJSONString(params));
        }
        // A GET has no body, so the params' fields go into the query string.
        UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromHttpUrl(url);
        // A bean or map converts to a JSON object, which is a Map, and each entry becomes a query
        // parameter. For example, fields a=1 and b="x" produce ?a=1&b=x. Null, arrays and scalars
        // add no parameters.
        Object query = JSON.toJSON(params);
        if (query instanceof Map) {
            ((Map<?, ?>) query).forEach((key, value) -> uriBuilder.queryParam(String.valueOf(key), value));
        }

        XResult xResult;
        try {
            // encode() percent-encodes the query values, so spaces and non-ASCII text are sent
            // escaped.
            xResult = restTemplate.exchange(uriBuilder.build().encode().toUri(), HttpMethod.GET, request, XResult.class).getBody();
        } catch (RestClientResponseException e) {
            log.warn("OpenAPI failure RestClientResponseException - {}", e.getStatusText(), e);
            String respBody = e.getResponseBodyAsString();
            if (StringUtils.isBlank(respBody)) {
                xResult = XResult.of(e);
            } else {
                xResult = JsonUtils.parseObject(respBody, XResult.class).orElse(XResult.fail(respBody));
            }
        }
        log.trace("Open api request result - {}", xResult);

        return xResult;
    }


    /**
     * Shortens a URL to its last three path segments plus the query string, for logging.
     * Returns the input unchanged if it cannot be parsed.
     */
    public String trimUrl(String spec){
        try {
            // spec is only overwritten after both parses succeed, so a parse failure returns the
            // input unchanged.
            URI uri = new URL(spec).toURI();
            spec = uri.getPath();
            String query = uri.getQuery();
            String[] list = spec.split("/");
            // For example, "/api/v1/user/list" splits into 5 parts, the first being empty, and
            // skipping 2 gives "v1/user/list". The path "/a/b" splits into 3 parts and is kept
            // whole, leading slash included.
            if (list.length - 3 > 0) {
                spec = Stream.of(list).skip(list.length - 3).collect(Collectors.joining("/"));
            }

            if (StringUtils.isNotBlank(query)) {
                spec = spec + "?" + query;
            }
        } catch (MalformedURLException | URISyntaxException e) {
            log.trace("ApiLog.trimUrl fail:{}", e.getLocalizedMessage());
        }
        return spec;
    }
}
