/*
 * Rewrites the body of each controller method annotated with Ssdp into the gateway's response
 * envelope. The return code and description come from the per-request SsdpContext holder, or else
 * from the annotation's placeholder defaults. The body is then flattened into return data and
 * wrapped by SsdpUtils. Finally, the result may pass through a SsdpResponseConverter picked by the
 * annotation name. Converters are collected once at construction, and the context is cleared after
 * each write.
 */
package com.calnelor.local.ssdp.servlet;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.calnelor.local.base.trace.TraceIdUtils;
import com.calnelor.local.base.util.SpringUtils;
import com.calnelor.local.base.util.XBeanUtils;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.ssdp.SsdpContext;
import com.calnelor.local.ssdp.SsdpUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * 【电子发票】替换掉返回对象
 */
@RestControllerAdvice
public class SsdpResponseBodyAdvice implements ResponseBodyAdvice<Object> {

    private static final Logger log = LoggerFactory.getLogger(SsdpResponseBodyAdvice.class);

    /**
     * Filled only in the constructor and keyed by the name in each converter's own Ssdp
     * annotation.
     */
    private Map<String, SsdpResponseConverter> mapConverter = new HashMap<>();

    public SsdpResponseBodyAdvice(ObjectProvider<List<SsdpResponseConverter>> converterProvider) {
        converterProvider.ifAvailable(converters -> converters.forEach(converter -> {
            // A converter class without an Ssdp annotation makes requireNonNull throw and fails
            // bean creation; when two converters share a name, the later one replaces the earlier.
            mapConverter.put(Objects.requireNonNull(AnnotationUtils.findAnnotation(converter.getClass(), Ssdp.class)).name(), converter);
        }));
    }

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Only a method-level Ssdp annotation triggers this advice, so one placed only on the
        // class does not.
        return returnType.hasMethodAnnotation(Ssdp.class);
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType, Class<? extends HttpMessageConverter<?>> selectedConverterType, ServerHttpRequest request, ServerHttpResponse response) {
        Ssdp ssdp = returnType.getMethodAnnotation(Ssdp.class);
        SsdpContext.SsdpHolder ssdpHolder = SsdpContext.current();
        // 未设置返回编码/描述时使用默认值: XResult失败时为失败编码/描述, 否则为成功编码/描述
        boolean failure = body instanceof XResult && !((XResult) body).isOk();
        // For example, if the body is an XResult whose isOk is false and the holder has no code,
        // then failureCode is resolved, falling back to its placeholder default when the property
        // is unset.
        String returnCode = defaultIfBlank(ssdpHolder.getReturnCode(), failure ? ssdp.failureCode() : ssdp.successCode());
        String returnDesc = defaultIfBlank(ssdpHolder.getReturnDesc(), failure ? ssdp.failureDesc() : ssdp.successDesc());
        // NOTE: body为null代表服务器返回null对象
        Object returnData = body == null ? null : toReturnData(body);
        JSONObject ssdpResult = SsdpUtils.toReturnData(returnCode, returnDesc, returnData);
        // 可以通过Mapping名称来自定义转换
        if (mapConverter.containsKey(ssdp.name())) {
            ssdpResult = mapConverter.get(ssdp.name()).convert(ssdpResult);
        }
        log.info("Ssdp original response -> {}", ssdpResult);
        // 资源清理
        SsdpContext.clean();
        return ssdpResult;
    }

    /**
     * 转换后的返回对象
     */
    private Object toReturnData(Object returnData) {
        Class clazz = returnData.getClass();
        // NOTE: 基本类型
        if (clazz.isEnum()) {
            return ((Enum) returnData).name();
        }
        // NOTE: 基本类型(数组类型为对象)
        if (clazz.isArray()) {
            return returnData;
        }
        // NOTE: 基本类型
        if (ParserConfig.isPrimitive2(clazz)) {
            return returnData;
        }
        // @formatter:off
        Map<String, Object> xResult;
        if (returnData instanceof Map) {
            // A Map body is edited in place by the remove and put calls below.
            xResult = (Map<String, Object>) returnData;
        } else if (returnData instanceof Collection) {
            // NOTE: Collection结构只返回Collection内容
            return returnData;
        } else {
            // Any other object is turned into a new map through XBeanUtils.
            xResult = XBeanUtils.obj2Map(returnData);
        }
        // @formatter:on
        // 删除冗余参数
        String msg = (String) xResult.remove("message");
        if (StringUtils.isBlank(msg)) {
            msg = MapUtils.getString(xResult, XResult.MSG);
        }
        xResult.put(XResult.MSG, handleMsgField(msg));
        // 添加traceId
        xResult.put("traceId", TraceIdUtils.getTraceId());
        return xResult;
    }

    private String handleMsgField(String msg) {
        // Only a message starting with this exact prefix is replaced; null and all other messages
        // pass through unchanged.
        return msg != null && msg.startsWith("JSON parse error:") ? "数据格式错误" : msg;
    }

    private String defaultIfBlank(String value, String defval) {
        // Null, empty and whitespace-only values all count as blank, and the default is then
        // resolved as a Spring placeholder expression.
        if (StringUtils.isBlank(value)) {
            value = SpringUtils.resolveStringValue(defval);
        }
        return value;
    }

}
