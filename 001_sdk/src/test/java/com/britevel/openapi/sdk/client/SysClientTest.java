package com.britevel.openapi.sdk.client;

import com.britevel.openapi.sdk.common.CommonEnum;
import com.britevel.openapi.sdk.common.DesAbstract;
import com.britevel.openapi.sdk.entity.ApiCommonParameter;
import com.britevel.openapi.sdk.entity.Result;

import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Posts through SysClient to stubs/ssdp_gateway.py on its default port and secrets.
 */
public class SysClientTest {

    private static final String DATA = "{\"invoiceNo\":\"00012345\",\"buyer\":\"华润\"}";
    private static final String MSG_SECRET = "ssdp-msg-secret-0123456789";

    private final SysClient client = new SysClient(props());

    private static Properties props() {
        Properties props = new Properties();
        props.setProperty("model", "REST");
        props.setProperty("gateway", "SYS");
        props.setProperty("order", "DES_FIRST");
        props.setProperty("method", "POST");
        props.setProperty("http.ip", "http://127.0.0.1:8801");
        return props;
    }

    private static ApiCommonParameter parameter(String signSecret) {
        ApiCommonParameter parameter = new ApiCommonParameter();
        parameter.setAppSubId("sub-1");
        parameter.setAppToken("token-1");
        parameter.setApiID("invoice.verify");
        parameter.setApiVersion("1.0");
        parameter.setPartnerID("partner-1");
        parameter.setSysID("sys-1");
        parameter.setSignMethod(CommonEnum.SignMethodEnum.MD5);
        parameter.setSignSecret(signSecret);
        parameter.setMsgSecret(MSG_SECRET);
        parameter.setRequestDate(DATA);
        return parameter;
    }

    @Test
    public void goodCallIsEncryptedSignedAndAnswered() throws Exception {
        ApiCommonParameter parameter = parameter("ssdp-sign-secret");
        Result result = client.post(parameter);
        assertEquals(CommonEnum.CommonErrorEnum.SYSTEM_SUCCESS.code(), result.getReturnCode());
        assertEquals(DATA, result.getReturnData());
        assertEquals(DATA, DesAbstract.desCbcDecrypt(parameter.getRequestDate(), MSG_SECRET));
    }

    @Test
    public void badSignIsRejectedByGateway() {
        Result result = client.post(parameter("another-secret"));
        assertEquals("E0A00003", result.getReturnCode());
    }

    @Test
    public void missingApiIdStopsBeforePosting() {
        ApiCommonParameter parameter = parameter("ssdp-sign-secret");
        parameter.setApiID(null);
        Result result = client.post(parameter);
        assertEquals(CommonEnum.CommonErrorEnum.IN_PARM_ERROR_API_ID.code(), result.getReturnCode());
        assertEquals(CommonEnum.CommonErrorEnum.IN_PARM_ERROR_API_ID.msg(), result.getReturnDesc());
    }
}
