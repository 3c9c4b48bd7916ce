package com.calnelor.local.ssdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.retry.XRetryException;
import com.calnelor.local.base.scheduling.XSchedulingRegistrar;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.base.util.XUuidUtils;
import com.calnelor.local.ssdp.service.SsdpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.client.RestTemplate;

/**
 * SsdpService against the SSDP gateway stand-in (stubs/ssdp_gateway.py on its default port).
 */
@RunWith(SpringRunner.class)
@SpringBootTest
public class SsdpServiceTest {

    private static final String GATEWAY = System.getenv().getOrDefault("SSDP_GATEWAY_URL", "http://127.0.0.1:8801");

    @Autowired
    private SsdpService ssdpService;

    @Autowired
    private XSchedulingRegistrar xSchedulingRegistrar;

    /** Calls the gateway received whose body holds the marker. */
    private long gatewayCalls(String marker) {
        // The gateway answers with a JSON array of recorded calls, each of which has a string body
        // field.
        String calls = new RestTemplate().getForObject(GATEWAY + "/_calls", String.class);
        // The match is a substring test, so a call counts whenever the marker appears anywhere in
        // its body.
        return JSON.parseArray(calls).stream().filter(call -> ((JSONObject) call).getString("body").contains(marker)).count();
    }

    @Test
    public void seededApiIdIsPostedAndAnswered() {
        String marker = XUuidUtils.uuid19();
        // The test relies on "authResult" being a configured apiId; the returned data is expected
        // to echo the marker back.
        XResult xResult = ssdpService.execute("authResult", new JSONObject().fluentPut("invoiceNo", marker));
        assertTrue(xResult.isOk());
        assertEquals(marker, xResult.getJSONData().getString("invoiceNo"));
        // Exactly one call is expected, meaning a success triggers no retry.
        assertEquals(1, gatewayCalls(marker));
    }

    @Test
    public void unknownApiIdFailsWithoutCall() {
        String marker = XUuidUtils.uuid19();
        // An unknown apiId gives a failed XResult instead of an exception.
        XResult xResult = ssdpService.execute("noSuchApi", new JSONObject().fluentPut("invoiceNo", marker));
        assertFalse(xResult.isOk());
        // A count of zero shows the apiId was rejected before any HTTP request was made.
        assertEquals(0, gatewayCalls(marker));
    }

    @Test
    public void retryableReturnCodeSchedulesRetry() throws InterruptedException {
        String marker = XUuidUtils.uuid19();
        // The gateway is expected to answer with the RETURN_CODE given in the data, which the
        // catch block checks.
        JSONObject data = new JSONObject().fluentPut("RETURN_CODE", "E0S00003").fluentPut("invoiceNo", marker);
        try {
            ssdpService.execute("verifyResult", data);
            fail("retryable code must raise XRetryException");
        } catch (XRetryException e) {
            assertEquals("E0S00003", e.getXResult().getCode());
            // local.xretry.ssdp.fixed-rate=1 (second): the scheduled retry posts again
            for (int i = 0; i < 50 && gatewayCalls(marker) < 2; i++) {
                Thread.sleep(100);
            }
            // The task is removed before the assertion, so the retry stops posting to the gateway
            // even if the check fails.
            xSchedulingRegistrar.removeScheduledTask(e.getXRetryTask());
            // The check is ">= 2" because further retries may already have posted by this point.
            assertTrue(gatewayCalls(marker) >= 2);
        }
    }
}
