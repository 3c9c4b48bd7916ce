/*
 * Turns a gateway type and a server type into the Content strategy that builds a request body.
 * SYS, SOA, APP and CLS all use the same inner server-type mapping, while IOT, WEB and any other
 * gateway always get JSON. The static obtainContent is the working entry point. The instance
 * methods and fields sit apart from it, and main only exercises the factory.
 */
package com.britevel.openapi.sdk.common;

import com.britevel.openapi.sdk.entity.ApiCommonParameter;

import java.util.Map;

/**
 * 生成请求的消息体
 */
public class ContentFactory {

    ApiCommonParameter parameter;
    Content content;

    /**
     * 根据不同的消息生成策略
     *
     * @param parameter    公用参数
     * @param serverType   平台ServerType
     * @param gatewayType  网关类型
     */
    public static Content obtainContent(ApiCommonParameter parameter, CommonEnum.ServerTypeEnum serverType,
            CommonEnum.GatewayTypeEnum gatewayType) {
        // Every branch below assigns this variable, so obtainContent never returns null.
        Content content;

        // 根据不同的gateway和Service Type选择不同的生成策略
        switch (gatewayType) {
            // SYS falls through to SOA, so both gateways share one server-type mapping.
            case SYS:
            case SOA:
                // REST maps to a JSON envelope, RESTFUL and HESSIAN send the raw payload, and XML
                // and SOAPXML get XML wrappers. Any other server type, such as a token type, falls
                // to JSON.
                switch (serverType) {
                    case REST:
                        content = new ContentJSON(parameter);
                        break;
                    case RESTFUL:
                        content = new ContentRestful(parameter);
                        break;
                    case XML:
                        content = new ContentXML(parameter);
                        break;
                    case SOAPXML:
                        content = new SOAPXML(parameter);
                        break;
                    case HESSIAN:
                        content = new ContentHessian(parameter);
                        break;
                    default:
                        content = new ContentJSON(parameter);
                }

                break;
            // The APP mapping is case for case the same as the SYS/SOA mapping. A change to one of
            // these blocks has to be repeated in the others to keep them in step.
            case APP:
                switch (serverType) {
                    case REST:
                        content = new ContentJSON(parameter);
                        break;
                    case RESTFUL:
                        content = new ContentRestful(parameter);
                        break;
                    case XML:
                        content = new ContentXML(parameter);
                        break;
                    case SOAPXML:
                        content = new SOAPXML(parameter);
                        break;
                    case HESSIAN:
                        content = new ContentHessian(parameter);
                        break;
                    default:
                        content = new ContentJSON(parameter);
                }

                break;
            // CLS repeats the same mapping again.
            case CLS:
                switch (serverType) {
                    case REST:
                        content = new ContentJSON(parameter);
                        break;
                    case RESTFUL:
                        content = new ContentRestful(parameter);
                        break;
                    case XML:
                        content = new ContentXML(parameter);
                        break;
                    case SOAPXML:
                        content = new SOAPXML(parameter);
                        break;
                    case HESSIAN:
                        content = new ContentHessian(parameter);
                        break;
                    default:
                        content = new ContentJSON(parameter);
                }

                break;
            // IOT and WEB ignore the server type and always produce a JSON body.
            case IOT:
                content = new ContentJSON(parameter);
                break;
            case WEB:
                content = new ContentJSON(parameter);
                break;
            default:
                content = new ContentJSON(parameter);
        }
        return content;
    }


    /**
     * 生成请求的消息体
     *
     * @return 生成的消息体
     */
    public String generateContent() {
        // Delegates to the content field, so this call depends on that field being set on this
        // instance.
        return this.content.generateContent();
    }


    /**
     * 生成请求的消息头
     *
     * @return 生成消息头
     */
    public Map<String, String> generateHeader() {
        // Returns no header map, so callers of this method receive null.
        return null;
    }

    /**
     * 测试方法
     */
    public static void main(String[] args) {
        // An empty parameter with SYS and REST selects ContentJSON. The generated body is
        // discarded.
        ApiCommonParameter parameter = new ApiCommonParameter();
        Content content = obtainContent(parameter, CommonEnum.ServerTypeEnum.REST, CommonEnum.GatewayTypeEnum.SYS);
        content.generateContent();
    }
}
