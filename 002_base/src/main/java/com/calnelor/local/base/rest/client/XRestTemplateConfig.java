/*
 * Builds one RestTemplate backed by a pooled Apache HttpClient, assembled as a chain of beans. The
 * socket config builder feeds the connection manager, the manager feeds the HttpClientBuilder, and
 * that builder plus the request config builder feed the request factory that the RestTemplate
 * uses. Each builder bean carries @ConfigurationProperties, so properties under its prefix are
 * bound onto the returned object before the next bean uses it. Every outgoing request also passes
 * through an interceptor that copies the current trace id into a header.
 */
package com.calnelor.local.base.rest.client;

import com.calnelor.local.base.trace.TraceIdConst;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.SocketConfig;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.slf4j.MDC;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.web.client.RestTemplateAutoConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.web.client.ExtractingResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

@Configuration
@EnableRetry(proxyTargetClass = true)
@AutoConfigureAfter({RestTemplateAutoConfiguration.class})
public class XRestTemplateConfig {
    @Bean
    @ConfigurationProperties(prefix = "local.http-client.socket-config")
    public SocketConfig.Builder socketConfigBuilder() {
        // Only TCP no-delay is set here; other socket options can come from the bound properties.
        return SocketConfig.custom()
                .setTcpNoDelay(true);
    }

    @Bean
    @ConfigurationProperties(prefix = "local.http-client.request-config")
    public RequestConfig.Builder requestConfig() {
        // Defaults are in milliseconds: 10 s read, 3 s connect and 3 s to lease a pooled
        // connection. Properties under the prefix overwrite them because binding happens after
        // this method returns.
        return RequestConfig.custom()
                .setSocketTimeout(10000)
                .setConnectTimeout(3000)
                .setConnectionRequestTimeout(3000);
    }

    @Bean
    @ConfigurationProperties(prefix = "local.http-client.connection-manager")
    public PoolingHttpClientConnectionManager httpClientConnectionManager(SocketConfig.Builder socketConfigBuilder) {
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
        // The socket builder is built only here, after its properties are bound, so the pool's
        // default socket settings include them.
        connectionManager.setDefaultSocketConfig(socketConfigBuilder.build());
        return connectionManager;
    }

    @Bean
    @ConfigurationProperties(prefix = "local.http-client.custom-config")
    public HttpClientBuilder httpClientBuilder(final PoolingHttpClientConnectionManager connectionManager) {
        // LaxRedirectStrategy also follows redirects for POST. Marking the manager as shared means
        // closing a built client does not shut down the pool, which is a bean in its own right.
        return HttpClients.custom()
                .setRedirectStrategy(new LaxRedirectStrategy())
                .setConnectionManager(connectionManager)
                .setConnectionManagerShared(true);
    }

    @Bean
    @ConfigurationProperties(prefix = "local.http-client.request-factory")
    public HttpComponentsClientHttpRequestFactory xHttpClientRequestFactory(final RequestConfig.Builder requestConfigBuilder,
                                                                            final HttpClientBuilder httpClientBuilder) {
        // The client is built once here and owned by this factory. Buffering the body lets it be
        // sent with a known length and re-sent on retry or redirect.
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(httpClientBuilder.build());
        requestFactory.setBufferRequestBody(true);

        RequestConfig requestConfig = requestConfigBuilder.build();
        // The timeouts are copied from the bound request config, so the properties under the
        // request-config prefix also govern each request the factory creates.
        requestFactory.setReadTimeout(requestConfig.getSocketTimeout());
        requestFactory.setConnectTimeout(requestConfig.getConnectTimeout());
        requestFactory.setConnectionRequestTimeout(requestConfig.getConnectionRequestTimeout());
        return requestFactory;
    }

    @Bean
    public ClientHttpRequestInterceptor traceIdRequestInterceptor() {
        return (httpRequest, bytes, execution) -> {
            // MDC is per thread, so the trace id is found only when the request runs on the thread
            // that set it. An empty or missing id adds no header.
            String traceId = MDC.get(TraceIdConst.TRACE_ID);
            if (StringUtils.isNotEmpty(traceId)) {
                //MDC 默认使用ThreadLocal存储，将traceId透传到下一个服务
                httpRequest.getHeaders().add(TraceIdConst.HTTP_HEADER_TRACE_ID, traceId);
            }
            return execution.execute(httpRequest, bytes);
        };
    }

    @Bean
    public RestTemplate restTemplate(RestTemplateBuilder builder, HttpComponentsClientHttpRequestFactory requestFactory) {
        // detectRequestFactory(false) stops the builder from picking a factory from the classpath,
        // so the pooled factory above is the one used. Calling traceIdRequestInterceptor() inside
        // this @Configuration class returns the registered bean.
        return builder
                .detectRequestFactory(false)
                .requestFactory(() -> requestFactory)
                .additionalInterceptors(traceIdRequestInterceptor())
                .errorHandler(new ExtractingResponseErrorHandler())
                .build();
    }
}
