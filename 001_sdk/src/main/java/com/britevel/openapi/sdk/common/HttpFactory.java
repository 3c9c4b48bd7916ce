/*
 * Chooses the gateway endpoint and the Http implementation for a call. The URL is base url +
 * gateway segment + server-type segment + "/?ssdp=" + Base64-encoded attributes, and post
 * delegates to the chosen Http. Each branch of the constructor assigns http exactly once, so post
 * always has a target after construction. Only the RESTFUL branches build the query differently:
 * they add an optional URL path, drop the payload, and append raw URL data.
 */
package com.britevel.openapi.sdk.common;

import com.britevel.openapi.sdk.client.DesClient;
import com.britevel.openapi.sdk.entity.ApiCommonParameter;
import com.britevel.openapi.sdk.entity.Result;
import com.britevel.openapi.sdk.util.Base64Utils;
import com.britevel.openapi.sdk.util.ConvertUtil;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 生成Http链接工厂
 */
public class HttpFactory {
    /**
     * Set exactly once by the constructor and used by post.
     */
    private Http http;
    /**
     * Starts empty, and only the constructor appends to it. For example, SYS with RESTFUL and an
     * URL path of /orders gives /sys/rf/orders.
     */
    private String path = "";

    public HttpFactory(String url, ApiCommonParameter parameter,
                       CommonEnum.ServerTypeEnum serverType, CommonEnum.GatewayTypeEnum gatewayType, CommonEnum.HttpMethodEnum method, DesClient desClient) {

        // All branches pass the attributes as one Base64 value under the ssdp query parameter.
        String ssdp = "/?ssdp=";
        String base64 = "";
        // 根据不同的gateway和Service Type选择不同的生成策略
        switch (gatewayType) {
            // For a base url U, a SYS REST call becomes U/sys/rs/?ssdp=<base64>.
            case SYS:
                path += "/sys";
                switch (serverType) {
                    // The three token types use the same JSON endpoint and the same HttpJSON
                    // sender as REST.
                    case REST:
                    case COMMNICATION_TOKEN:
                    case USER_TOKEN:
                    case REFRESH_TOKEN:
                        path += "/rs";
                        base64 = ConvertUtil.convertUrlBase64(parameter);
                        http = new HttpJSON(url + path + ssdp + base64, parameter, desClient);

                        break;
                    case RESTFUL:
                        path += "/rf";
                        // The URL path is appended only when it is not null. An empty string adds
                        // nothing.
                        path += parameter.getUrlPath() == null ? "" : parameter.getUrlPath();
                        Map<String, Object> map = ConvertUtil.generateMap(parameter);
                        // 把签名添加到url参数里面
                        map.put(Constants.SIGN, parameter.getSign());
                        map.remove(Constants.REQUEST_DATA);
                        // Uses the platform default charset for the bytes before Base64 encoding.
                        base64 = Base64Utils.encode(ConvertUtil.convertMapToUrlParams(map).getBytes());
                        if (StringUtils.isNotEmpty(parameter.getUrlData())) {
                            // The URL data is appended after the Base64 value without encoding.
                            // With URL data of id=5 the query ends "...ssdp=<base64>&id=5", which
                            // makes it a separate query parameter.
                            base64 += "&" + parameter.getUrlData();
                        }
                        http = new HttpRestful(url + path + ssdp + base64, method, parameter, desClient);
                        break;
                    case XML:
                    // XML and SOAPXML share the /ws endpoint and the HttpXML sender.
                    case SOAPXML:
                        path += "/ws";
                        base64 = ConvertUtil.convertUrlBase64(parameter);
                        http = new HttpXML(url + path + ssdp + base64, parameter, desClient);
                        break;
                    case HESSIAN:
                        // HESSIAN uses the /hs endpoint and the HttpHessian sender.
                        path += "/hs";
                        base64 = ConvertUtil.convertUrlBase64(parameter);
                        http = new HttpHessian(url + path + ssdp + base64, parameter, desClient);
                        break;
                    default:
                        // Any other server type goes to the JSON endpoint under /rs.
                        path += "/rs";
                        base64 = ConvertUtil.convertUrlBase64(parameter);
                        http = new HttpJSON(url + path + ssdp + base64, parameter, desClient);
                }

                break;
            case SOA:
                // Same as SYS except for the /soa gateway segment.
                path += "/soa";
                switch (serverType) {
                    case REST:
                    case COMMNICATION_TOKEN:
                    case USER_TOKEN:
                    case REFRESH_TOKEN:
                        path += "/rs";
                        base64 = ConvertUtil.convertUrlBase64(parameter);
                        http = new HttpJSON(url + path + ssdp + base64, parameter, desClient);

                        break;
                    case RESTFUL:
                        path += "/rf";
                        path += parameter.getUrlPath() == null ? "" : parameter.getUrlPath();
                        Map<String, Object> map = ConvertUtil.generateMap(parameter);
                        // 把签名添加到url参数里面
                        map.put(Constants.SIGN, parameter.getSign());
                        map.remove(Constants.REQUEST_DATA);
                        base64 = Base64Utils.encode(ConvertUtil.convertMapToUrlParams(map).getBytes());
                        if (StringUtils.isNotEmpty(parameter.getUrlData())) {
                            base64 += "&" + parameter.getUrlData();
                        }
                        http = new HttpRestful(url + path + ssdp + base64, method, parameter, desClient);
                        break;
                    case XML:
                    case SOAPXML:
                        path += "/ws";
                        base64 = ConvertUtil.convertUrlBase64(parameter);
                        http = new HttpXML(url + path + ssdp + base64, parameter, desClient);
                        break;
                    case HESSIAN:
                        path += "/hs";
                        base64 = ConvertUtil.convertUrlBase64(parameter);
                        http = new HttpHessian(url + path + ssdp + base64, parameter, desClient);
                        break;
                    default:
                        path += "/rs";
                        base64 = ConvertUtil.convertUrlBase64(parameter);
                        http = new HttpJSON(url + path + ssdp + base64, parameter, desClient);
                }

                break;
            // APP has no XML, SOAPXML or HESSIAN cases, so those server types fall to /app/rs with
            // HttpJSON.
            case APP:
                path += "/app";
                switch (serverType) {
                    case REST:
                    case REFRESH_TOKEN:
                        path += "/rs";
                        base64 = ConvertUtil.convertUrlBase64(parameter);
                        http = new HttpJSON(url + path + ssdp + base64, parameter, desClient);

                        break;
                    // COMMNICATION_TOKEN and USER_TOKEN use HttpToken here, while REFRESH_TOKEN
                    // above stays on HttpJSON.
                    case COMMNICATION_TOKEN:
                    case USER_TOKEN:
                        path += "/rs";
                        base64 = ConvertUtil.convertUrlBase64(parameter);
                        http = new HttpToken(url + path + ssdp + base64, parameter, desClient);
                        break;
                    case RESTFUL:
                        path += "/rf";
                        path += parameter.getUrlPath() == null ? "" : parameter.getUrlPath();
                        // Unlike SYS, SOA and CLS, this branch adds no Sign entry before encoding
                        // the attributes.
                        Map<String, Object> map = ConvertUtil.generateMap(parameter);
                        map.remove(Constants.REQUEST_DATA);
                        base64 = Base64Utils.encode(ConvertUtil.convertMapToUrlParams(map).getBytes());
                        if (StringUtils.isNotEmpty(parameter.getUrlData())) {
                            base64 += "&" + parameter.getUrlData();
                        }
                        http = new HttpRestful(url + path + ssdp + base64, method, parameter, desClient);
                        break;
                    default:
                        path += "/rs";
                        base64 = ConvertUtil.convertUrlBase64(parameter);
                        http = new HttpJSON(url + path + ssdp + base64, parameter, desClient);
                }
                break;
            case CLS:
                // CLS handles only REST and RESTFUL. Token types and XML types fall to /cls/rs
                // with HttpJSON.
                path += "/cls";
                switch (serverType) {
                    case REST:
                        path += "/rs";
                        base64 = ConvertUtil.convertUrlBase64(parameter);
                        http = new HttpJSON(url + path + ssdp + base64, parameter, desClient);
                        break;
                    case RESTFUL:
                        path += "/rf";
                        path += parameter.getUrlPath() == null ? "" : parameter.getUrlPath();
                        Map<String, Object> map = ConvertUtil.generateMap(parameter);
                        // Removing the payload and adding the signature touch different keys, so
                        // their order here does not change the encoded parameters.
                        map.remove(Constants.REQUEST_DATA);
                        map.put(Constants.SIGN, parameter.getSign());
                        base64 = Base64Utils.encode(ConvertUtil.convertMapToUrlParams(map).getBytes());
                        if (StringUtils.isNotEmpty(parameter.getUrlData())) {
                            base64 += "&" + parameter.getUrlData();
                        }
                        http = new HttpRestful(url + path + ssdp + base64, method, parameter, desClient);
                        break;
                    default:
                        path += "/rs";
                        base64 = ConvertUtil.convertUrlBase64(parameter);
                        http = new HttpJSON(url + path + ssdp + base64, parameter, desClient);
                }
                break;
            default:
                // Any other gateway, such as IOT or WEB, goes to /sys/rs with HttpJSON, whatever
                // the server type.
                path += "/sys/rs";
                base64 = ConvertUtil.convertUrlBase64(parameter);
                http = new HttpJSON(url + path + ssdp + base64, parameter, desClient);
        }
    }

    /**
     * 发送Post请求
     *
     * @param header  请求Header内容
     * @param content 请求Body内容
     * @return 返回结果
     */
    public Result post(Map<String, String> header, String content) {
        // Sends the header map and body given by the caller to the URL fixed at construction.
        return http.post(header, content);
    }

}
