/*
 * Posts an XML string to a fixed URL and parses the Body/RESPONSE element of the reply into a
 * Result, decrypting RETURN_DATA when it is present. post ignores the header map and calls doPost,
 * which sends the body, reads a 200 reply as UTF-8 text and hands it to generateResult. Other
 * statuses and exceptions become error results built in place. One client is created per class
 * when it loads and is shared by all instances.
 */
package com.britevel.openapi.sdk.common;

import com.britevel.openapi.sdk.client.DesClient;
import com.britevel.openapi.sdk.entity.ApiCommonParameter;
import com.britevel.openapi.sdk.entity.Result;
import com.britevel.openapi.sdk.util.DateUtil;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class HttpXML implements Http {

    final static String XML = "application/xml";

    final static String CONTENT_TYPE = "application/xml; charset=utf-8";

    final static CloseableHttpClient HTTPCLIENT = HttpClients.createDefault();

    protected DesClient desClient;
    protected ApiCommonParameter parameter;

    private String url;

    public HttpXML(String url, ApiCommonParameter parameter, DesClient desClient) {

        this.url = url;
        this.parameter = parameter;
        this.desClient = desClient;
    }

    @Override
    public Result post(Map<String, String> header, String content) {

        return doPost(content);
    }

    private Result doPost(String content) {

        // Stays empty for a 200 reply with no entity, and is then passed to generateResult as is.
        String original = "";

        Result result = new Result();

        HttpPost httpPost = null;

        try {
            httpPost = new HttpPost(url);

            httpPost.addHeader("Content-type", CONTENT_TYPE);
            httpPost.setHeader("Accept", XML);

            StringEntity se = new StringEntity(content, Charset.forName("UTF-8"));

            se.setContentType(XML);
            httpPost.setEntity(se);

            CloseableHttpResponse response = HTTPCLIENT.execute(httpPost);

            int statusCode = response.getStatusLine().getStatusCode();

            // Only 200 is parsed. 500 and 404 map to S_05 and S_04, and other codes keep their
            // number and reason phrase, e.g. 502 gives "502". Non-200 results set no original.
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    original = EntityUtils.toString(entity, "UTF-8");
                }

                return generateResult(original);

            } else if (statusCode == 500) {

                result.setReturnCode(CommonEnum.CommonErrorEnum.S_05.code());
                result.setReturnDesc(CommonEnum.CommonErrorEnum.S_05.msg());
                result.setReturnStamp(DateUtil.nowDateFormatDefault());

                return result;
            } else if (statusCode == 404) {
                result.setReturnCode(CommonEnum.CommonErrorEnum.S_04.code());
                result.setReturnDesc(CommonEnum.CommonErrorEnum.S_04.msg());
                result.setReturnStamp(DateUtil.nowDateFormatDefault());

                return result;
            } else {
                String returnDesc = response.getStatusLine().getReasonPhrase();

                result.setReturnCode(String.valueOf(statusCode));
                result.setReturnDesc(returnDesc);
                result.setReturnStamp(DateUtil.nowDateFormatDefault());

                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Unlike the JSON and Hessian senders, the busy message here carries no exception
            // class name; the exception message goes into original.
            result.setReturnCode(CommonEnum.CommonErrorEnum.SYSTEM_BUSY.code());
            result.setReturnDesc(CommonEnum.CommonErrorEnum.SYSTEM_BUSY.msg());
            result.setReturnStamp(DateUtil.nowDateFormatDefault());
            result.setOriginal(e.getMessage());

            return result;
        } finally {
            // Released after generateResult has read the body. httpPost is null only when
            // constructing the request threw.
            if (httpPost != null) {
                httpPost.releaseConnection();
            }
        }
    }

    /**
     * Expects the root element, then a Body child, then RESPONSE; elementText gives null for a
     * missing leaf. A missing Body or RESPONSE yields null and then a NullPointerException, which
     * is not caught here and reaches doPost's catch as SYSTEM_BUSY. A DocumentException or
     * SAXException leaves a result holding only original.
     */
    private Result generateResult(String original) {
        Result result = new Result();
        result.setOriginal(original);
        Document document;
        try {
            // 禁止DOCTYPE, 防止外部实体注入
            SAXReader reader = new SAXReader();
            // setFeature throws SAXException if the parser does not support the feature; that
            // lands in the catch below with no fields parsed.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = reader.read(new StringReader(original));
            Element root = document.getRootElement();
            Element body = root.element("Body");
            Element response = body.element("RESPONSE");
            result.setReturnCode(response.elementText("RETURN_CODE"));
            result.setReturnDesc(response.elementText("RETURN_DESC"));
            result.setReturnStamp(response.elementText("RETURN_STAMP"));
            result.setReturnData(response.elementText("RETURN_DATA"));
            result.setSign(response.elementText("Sign"));
            // 将返回的数据如果RETURN_DATA字段加密的话则先解密

            String desDecryptString = result.getReturnData();
            // Any present RETURN_DATA goes through desClient.decrypt with the whole result. Each
            // occurrence of the encrypted text in original is then replaced by the plain text, so
            // original agrees with returnData.
            if (desDecryptString != null) {
                String data = desClient.decrypt(result);
                result.setReturnData(data);
                result.setOriginal(original.replace(desDecryptString, data));
            }
            return result;

        } catch (DocumentException | SAXException e) {
            e.printStackTrace();
        }

        return result;
    }

}
