/*
 * Fills @SsdpParam controller arguments from the raw request body. It reads and parses the body,
 * applies the converter named by the method's @Ssdp if one is registered, and takes
 * REQUEST.REQUEST_DATA. It stores the original text and that data in SsdpContext for the current
 * thread, then casts the data to the parameter's declared type. register places this resolver
 * ahead of those the adapter already has.
 */
package com.calnelor.local.ssdp.servlet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.britevel.openapi.sdk.common.Constants;
import com.calnelor.local.base.core.XException;
import com.calnelor.local.ssdp.SsdpContext;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

/**
 * 【电子发票】@SsdpParam 参数取 {"REQUEST":{"API_ATTRS":{..},"REQUEST_DATA":..}} 中的 REQUEST_DATA
 */
@Component
public class SsdpParamResolver implements HandlerMethodArgumentResolver {

    private static final Logger log = LoggerFactory.getLogger(SsdpParamResolver.class);

    private Map<String, SsdpRequestConverter> mapConverter = new HashMap<>();

    @Autowired
    private RequestMappingHandlerAdapter handlerAdapter;

    public SsdpParamResolver(ObjectProvider<List<SsdpRequestConverter>> converterProvider) {
        // 与SsdpResponseBodyAdvice相同: 以转换类上@Ssdp的name为键
        converterProvider.ifAvailable(converters -> converters.forEach(converter ->
                mapConverter.put(Objects.requireNonNull(AnnotationUtils.findAnnotation(converter.getClass(), Ssdp.class)).name(), converter)));
    }

    /**
     * 放在@RequestBody的解析之前
     */
    @PostConstruct
    public void register() {
        // setArgumentResolvers replaces the whole list. Putting this resolver first lets
        // @SsdpParam parameters be handled here before any resolver already in the adapter's list,
        // such as the one for @RequestBody.
        List<HandlerMethodArgumentResolver> resolvers = new ArrayList<>();
        resolvers.add(this);
        resolvers.addAll(handlerAdapter.getArgumentResolvers());
        handlerAdapter.setArgumentResolvers(resolvers);
    }

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.hasParameterAnnotation(SsdpParam.class);
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
        HttpServletRequest request = webRequest.getNativeRequest(HttpServletRequest.class);
        // Consumes the whole input stream, so another body-reading argument on the same method
        // would find it already read.
        String original = StreamUtils.copyToString(request.getInputStream(), StandardCharsets.UTF_8);
        log.info("Ssdp original request -> {}", original);
        // Malformed JSON throws here. A body that parses to something other than an object, or
        // lacks REQUEST, reaches the XException below.
        Object requestBody = JSON.parse(original);
        Ssdp ssdp = parameter.getMethodAnnotation(Ssdp.class);
        // 可以通过Mapping名称来自定义转换
        if (ssdp != null && mapConverter.containsKey(ssdp.name())) {
            requestBody = mapConverter.get(ssdp.name()).convert(requestBody);
        }
        JSONObject ssdpRequest = requestBody instanceof JSONObject ? ((JSONObject) requestBody).getJSONObject(Constants.REQUEST) : null;
        if (ssdpRequest == null) {
            throw new XException("请求报文缺少" + Constants.REQUEST);
        }
        // A missing REQUEST_DATA gives null, which is stored and returned as null.
        Object requestData = ssdpRequest.get(Constants.REQUEST_DATA);
        SsdpContext.SsdpHolder ssdpHolder = SsdpContext.current();
        ssdpHolder.setOriginal(original);
        ssdpHolder.setRequestData(requestData);
        // Converts the JSON value to the declared generic type, for example a JSONObject into a
        // bean or a Map parameter.
        return TypeUtils.cast(requestData, parameter.getGenericParameterType(), ParserConfig.getGlobalInstance());
    }

}
