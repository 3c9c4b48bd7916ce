/*
 * Builds an XML body by concatenating <REQUEST>, the attributes serialized by XmlUtil.bean2xml,
 * the raw request data, and </REQUEST>. The request data is appended with no escaping or wrapping,
 * so it must already be well-formed XML. No headers are produced.
 */
package com.britevel.openapi.sdk.common;

import com.britevel.openapi.sdk.entity.ApiCommonParameter;
import com.britevel.openapi.sdk.util.XmlUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * XML请求内容生成
 */
public class ContentXML implements Content {

    ApiCommonParameter parameter;


    public ContentXML(ApiCommonParameter parameter) {
        this.parameter = parameter;
    }


    /**
     * 生成消息体内容
     *
     * @return 返回生成的消息体内容
     */
    @Override
    public String generateContent() {
        // 128 is only the starting capacity; the builder grows as the body needs.
        StringBuilder sb = new StringBuilder(128);
        String hrtAttrs = XmlUtil.bean2xml(parameter);

        sb.append("<")
                .append(Constants.REQUEST)
                .append(">");

        // The attributes come before the payload inside REQUEST. A null payload would be appended
        // as the text null.
        sb.append(hrtAttrs).append(parameter.getRequestDate());

        sb.append("</")
                .append(Constants.REQUEST)
                .append(">");
        return sb.toString();
    }

    /***
     * 生成http请求头
     * @return 返回生成的消息头内容
     */
    @Override
    public Map<String, String> generateHeader() {
        // Returns null; this type sends no headers.
        return null;
    }


    /**
     * Fills a sample parameter with placeholder values, then prints the body that SOAPXML
     * generates from it.
     */
    public static void main(String[] args) {
        ApiCommonParameter parameter = new ApiCommonParameter();
        parameter.setApiID("crt.crtdata.wwww.q");
        parameter.setApiVersion("2.0.1");
        parameter.setSignSecret("YOUR_SIGN_SECRET");
        parameter.setAppSubId("YOUR_APP_SUB_ID");
        parameter.setSysID("YOUR_SYS_ID");
        parameter.setPartnerID("YOUR_PARTNER_ID");
        parameter.setAppToken("YOUR_APP_TOKEN");
        parameter.setSignMethod(CommonEnum.SignMethodEnum.RSA);
        parameter.setSign("1111111111111111111111");
        parameter.setPrivateKey("YOUR_PRIVATE_KEY");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:FF");
        String timeStamp = formatter.format(new Date());
        parameter.setTimeStamp(timeStamp);
        parameter.setRequestDate("<REQUEST_DATA>aaaaaaaaa\t</REQUEST_DATA>");
        SOAPXML contentXML = new SOAPXML(parameter);
        String s = contentXML.generateContent();
        System.out.println(s);
    }

}
