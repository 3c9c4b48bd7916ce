/*
 * Sends a configured call to the gateway. The ssdp_table row for the apiId supplies the SDK
 * parameters, the converter serializes the body, and SysClient properties name the server type,
 * gateway type, chain order and the address taken from the environment. The Result goes through
 * the first matching handler. Codes listed in the retry config raise XRetriableException carrying
 * that converted result. The four execute variants differ only in how the row is found, the server
 * type, the headers and the URL params.
 */
package com.calnelor.local.ssdp.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.britevel.openapi.sdk.client.SysClient;
import com.britevel.openapi.sdk.common.CommonEnum;
import com.britevel.openapi.sdk.entity.ApiCommonParameter;
import com.britevel.openapi.sdk.util.ConvertUtil;
import com.britevel.openapi.sdk.entity.Result;
import com.calnelor.local.base.retry.XRetriableException;
import com.calnelor.local.base.retry.XRetry;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.ssdp.config.SsdpRetryConfig;
import com.calnelor.local.ssdp.domain.SsdpTable;
import com.calnelor.local.ssdp.mapper.SsdpTableMapper;
import com.calnelor.local.ssdp.service.SsdpRequestDataConverter;
import com.calnelor.local.ssdp.service.SsdpResult;
import com.calnelor.local.ssdp.service.SsdpResultHandler;
import com.calnelor.local.ssdp.service.SsdpService;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * 电子发票接口: 按apiId取ssdp_table配置, 经SysClient发送到网关
 */
@Service
public class SsdpServiceImpl implements SsdpService {

    private static final Logger log = LoggerFactory.getLogger(SsdpServiceImpl.class);

    /** 网关地址配置前缀, 后接ssdp_table.http_id */
    private static final String HTTP_PREFIX = "local.ssdp.http.";

    private static final String ANY = "*";

    private final SsdpTableMapper ssdpTableMapper;

    private final SsdpRequestDataConverter ssdpRequestDataConverter;

    private final SsdpRetryConfig ssdpRetryConfig;

    private final Environment environment;

    /** 按orderId排序 */
    private final List<SsdpResultHandler> resultHandlers;

    public SsdpServiceImpl(SsdpTableMapper ssdpTableMapper, SsdpRequestDataConverter ssdpRequestDataConverter,
                           SsdpRetryConfig ssdpRetryConfig, Environment environment, List<SsdpResultHandler> resultHandlers) {
        this.ssdpTableMapper = ssdpTableMapper;
        this.ssdpRequestDataConverter = ssdpRequestDataConverter;
        this.ssdpRetryConfig = ssdpRetryConfig;
        this.environment = environment;
        // Handlers whose target class lacks @SsdpResult are dropped. The rest are sorted by
        // ascending orderId, and the sort keeps injection order for equal ids. Because post takes
        // the first match, a lower orderId wins.
        this.resultHandlers = resultHandlers.stream().filter(handler -> ssdpResult(handler) != null)
                .sorted(Comparator.comparingInt(handler -> ssdpResult(handler).orderId())).collect(Collectors.toList());
    }

    @Override
    @XRetry(config = SsdpRetryConfig.class)
    public XResult execute(String apiId, Object requestData) {
        SsdpTable ssdpTable = findSsdpTable(apiId);
        // A missing row returns a failed result at once: nothing is sent and no retriable
        // exception is raised.
        return ssdpTable == null ? notFound(apiId) : post(ssdpTable, ssdpTable.getServerType(), requestData, null, null);
    }

    @Override
    @XRetry(config = SsdpRetryConfig.class)
    public XResult execute(SsdpTable ssdpTable, Object requestData) {
        // Uses the caller's row as given, with no lookup; a null row fails with
        // NullPointerException.
        return post(ssdpTable, ssdpTable.getServerType(), requestData, null, null);
    }

    @Override
    @XRetry(config = SsdpRetryConfig.class)
    public XResult executeHeader(String apiId, Map<String, Object> requestData, Map<String, String> headerParams) {
        SsdpTable ssdpTable = findSsdpTable(apiId);
        return ssdpTable == null ? notFound(apiId) : post(ssdpTable, ssdpTable.getServerType(), requestData, headerParams, null);
    }

    @Override
    @XRetry(config = SsdpRetryConfig.class)
    public XResult executeRestful(String apiId, Map<String, Object> requestData, Map<String, String> headerParams) {
        SsdpTable ssdpTable = findSsdpTable(apiId);
        // Forces RESTFUL whatever the row's serverType is, and also passes the same map encoded as
        // URL parameters.
        return ssdpTable == null ? notFound(apiId) : post(ssdpTable, CommonEnum.ServerTypeEnum.RESTFUL, requestData, headerParams,
                ConvertUtil.convertMapToUrlParams(requestData));
    }

    private SsdpTable findSsdpTable(String apiId) {
        // MyBatis-Plus selectOne returns null when no row matches and throws when more than one
        // row has this api_id.
        return ssdpTableMapper.selectOne(new QueryWrapper<SsdpTable>().eq("api_id", apiId));
    }

    private XResult notFound(String apiId) {
        log.warn("Ssdp table not found -> {}", apiId);
        return XResult.fail("ssdp_table not found: " + apiId);
    }

    private XResult post(SsdpTable ssdpTable, CommonEnum.ServerTypeEnum serverType, Object requestData,
                         Map<String, String> headerParams, String urlData) {
        ApiCommonParameter parameter = new ApiCommonParameter();
        parameter.setApiID(ssdpTable.getApiId());
        parameter.setApiVersion(ssdpTable.getApiVersion());
        parameter.setPartnerID(ssdpTable.getPartnerId());
        parameter.setSysID(ssdpTable.getSysId());
        parameter.setAppSubId(ssdpTable.getAppSubId());
        parameter.setAppToken(ssdpTable.getAppToken());
        parameter.setSignMethod(ssdpTable.getSignMethod());
        parameter.setSignSecret(ssdpTable.getSignSecret());
        parameter.setMsgSecret(ssdpTable.getMsgSecret());
        parameter.setPrivateKey(ssdpTable.getPrivateKey());
        parameter.setTimeStamp(ssdpTable.getTimestamp());
        parameter.setHeader(headerParams);
        parameter.setUrlData(urlData);
        // The SDK field named requestDate takes the serialized request body.
        parameter.setRequestDate(ssdpRequestDataConverter.toJSONString(ssdpTable, requestData));

        Properties props = new Properties();
        props.setProperty("model", serverType.name());
        props.setProperty("gateway", ssdpTable.getGatewayType().name());
        props.setProperty("order", ssdpTable.getChainOrder().name());
        props.setProperty("method", CommonEnum.HttpMethodEnum.POST.name());
        // The address comes from the environment, not from the row, so each http_id needs a
        // matching property.
        props.setProperty("http.ip", environment.getRequiredProperty(HTTP_PREFIX + ssdpTable.getHttpId()));
        log.info("Ssdp request {} -> {}", ssdpTable.getApiId(), parameter.getRequestDate());
        // A new SysClient is built for each call from these properties.
        Result result = new SysClient(props).post(parameter);
        log.info("Ssdp response {} -> {}", ssdpTable.getApiId(), result.getOriginal());

        // 第一个匹配的处理(SsdpResultDefaultHandler匹配所有)
        XResult xResult = resultHandlers.stream().filter(handler -> matches(ssdpResult(handler), ssdpTable))
                .findFirst().get().convert(ssdpTable, result);
        // 返回编码在local.xretry.ssdp.return-codes中时重试
        if (ssdpRetryConfig.getReturnCodes().contains(result.getReturnCode())) {
            // Conversion runs before this check, so the exception carries the same XResult the
            // caller would otherwise have received.
            throw new XRetriableException(xResult);
        }
        return xResult;
    }

    private static SsdpResult ssdpResult(SsdpResultHandler handler) {
        return AnnotatedElementUtils.findMergedAnnotation(AopUtils.getTargetClass(handler), SsdpResult.class);
    }

    /**
     * Both parts must match, each exactly or by "*": a handler with apiId "*" and apiVersion "1.0"
     * matches any api whose row has version 1.0.
     */
    private static boolean matches(SsdpResult ssdpResult, SsdpTable ssdpTable) {
        return (ANY.equals(ssdpResult.apiId()) || ssdpResult.apiId().equals(ssdpTable.getApiId()))
                && (ANY.equals(ssdpResult.apiVersion()) || ssdpResult.apiVersion().equals(ssdpTable.getApiVersion()));
    }

}
