/*
 * Drives the started application end to end over HTTP and RabbitMQ, then checks what it sent
 * onward by reading the call lists the stubs record. Each test posts an envelope built by
 * envelope. It then filters the recorded calls by path and by a number freshly made with unique,
 * so calls left over from earlier runs don't match. The tests cover the three query routes, the
 * error answer for a body with no REQUEST, claims-sheet filtering with the order of the auth
 * check, and the masking of a verify result that arrives through the queue.
 */
package com.calnelor.local.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.client.RestTemplate;

/**
 * The micro program's jobs, started as a whole against MariaDB, Redis, RabbitMQ and the stubs on
 * their default ports; what went out is read back from the stubs' GET /_calls.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class MicroJobsTest {

    /**
     * The gateway stub records each call with "attrs" and "data", and the platform stub records
     * each with "path" and "body"; the filters in the tests read those keys.
     */
    private static final String GATEWAY = "http://127.0.0.1:8801";
    private static final String PLATFORM = "http://127.0.0.1:8802";

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private RabbitTemplate rabbitTemplate;
    /**
     * The verify result is sent to the default exchange with this value as routing key, so it
     * lands in the queue named after the customer number.
     */
    @Value("${local.global.customerNo}")
    private String queue;
    @Value("${local.servlet.path}")
    private String servletPath;
    @Value("${openapi.services.paths.claimsSheetInvoice}")
    private String claimsSheetPath;
    @Value("${openapi.services.paths.authCheck}")
    private String authCheckPath;

    /**
     * Appends nanoTime to currentTimeMillis and keeps the last length characters, where the digits
     * change fastest; for example unique(8) keeps the final eight. A length longer than the joined
     * string makes substring throw StringIndexOutOfBoundsException.
     */
    private static String unique(int length) {
        String digits = System.currentTimeMillis() + String.valueOf(System.nanoTime());
        return digits.substring(digits.length() - length);
    }

    /**
     * Wraps the data as {"REQUEST":{"API_ATTRS":..,"REQUEST_DATA":..}}, the shape
     * SsdpParamResolver unwraps, with a fixed Api_ID.
     */
    private static String envelope(Object requestData) {
        return "{\"REQUEST\":{\"API_ATTRS\":{\"Api_ID\":\"test\"},\"REQUEST_DATA\":" + JSON.toJSONString(requestData) + "}}";
    }

    /**
     * TestRestTemplate resolves a relative uri against the randomly chosen server port. The answer
     * is read as a string and parsed, so error bodies are checked the same way as envelopes.
     */
    private JSONObject post(String uri, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        String answer = rest.postForObject(uri, new HttpEntity<>(body, headers), String.class);
        return JSON.parseObject(answer);
    }

    /**
     * A plain RestTemplate is used because the stubs sit at absolute addresses. Every recorded
     * call is fetched each time and then filtered here.
     */
    private static List<JSONObject> calls(String stub, Predicate<JSONObject> filter) {
        String answer = new RestTemplate().getForObject(stub + "/_calls", String.class);
        return JSON.parseArray(answer, JSONObject.class).stream().filter(filter).collect(Collectors.toList());
    }

    /**
     * The instanceof check skips calls whose body isn't a JSON object before getJSONObject reads
     * invoiceNo from it.
     */
    private static Predicate<JSONObject> sentTo(String path, String invoiceNo) {
        return call -> path.equals(call.getString("path")) && call.get("body") instanceof JSONObject
                && invoiceNo.equals(call.getJSONObject("body").getString("invoiceNo"));
    }

    @Test
    public void queryRoutesPostRequestDataToThePlatformAndAnswerInResponseEnvelope() {
        // Each row pairs a local query route with the platform path it is expected to forward to.
        String[][] routes = {{"/query/invoice", "/open/api/v1/purchaser/invoicePim/listInvoice"},
                {"/query/invoice/item", "/open/api/v1/purchaser/invoicePim/detailInvoice"},
                {"/query/invoice/customs", "/api/purchase/HRSH/invoice/v1/customs-payment/action/query"}};
        for (String[] route : routes) {
            String invoiceNo = unique(8);
            JSONObject response = post(route[0], envelope(new JSONObject().fluentPut("invoiceNo", invoiceNo)))
                    .getJSONObject("RESPONSE");
            assertEquals(route[0], "1", response.getString("RETURN_CODE"));
            assertEquals(route[0], "ok", response.getString("RETURN_DESC"));
            assertNotNull(route[0], response.getString("RETURN_STAMP"));
            // The stub's result is expected to carry back the same invoiceNo, which shows the
            // platform reply was placed under RETURN_DATA.
            assertEquals(route[0], invoiceNo, response.getJSONObject("RETURN_DATA").getJSONObject("result").getString("invoiceNo"));
            List<JSONObject> sent = calls(PLATFORM, sentTo(route[1], invoiceNo));
            assertEquals(route[0], 1, sent.size());
            // Exactly one forwarded call per number, and its body is the bare REQUEST_DATA rather
            // than the whole envelope.
            assertFalse(route[0], sent.get(0).getJSONObject("body").containsKey("REQUEST"));
        }
    }

    @Test
    public void queryWithoutRequestIsAnsweredByTheErrorAdvice() {
        // The bare body has no REQUEST key, so the argument resolver throws. The answer must be a
        // code 500 error with no envelope and no stack details.
        JSONObject answer = post("/query/invoice", "{\"invoiceNo\":\"" + unique(8) + "\"}");
        assertEquals("500", answer.getString("code"));
        assertTrue(answer.getString("msg").startsWith("系统错误"));
        assertFalse(answer.containsKey("RESPONSE") || answer.containsKey("trace") || answer.containsKey("exception"));
    }

    @Test
    public void claimsSheetStopsCustomsNumbersAndChecksAuthAfterOthers() {
        // Sixteen unique digits followed by six zeros form a number the route must stop with
        // E0S00002. The check over each call's whole text shows it never reached the platform.
        String customsNo = unique(16) + "000000";
        JSONObject stopped = post(servletPath + "/claimsSheetInvoice", envelope(new JSONObject()
                .fluentPut("invoiceNo", customsNo).fluentPut("accountTime", "2024-05-01"))).getJSONObject("RESPONSE");
        assertEquals("E0S00002", stopped.getString("RETURN_CODE"));
        assertTrue(calls(PLATFORM, call -> call.toJSONString().contains(customsNo)).isEmpty());

        String invoiceNo = unique(8);
        JSONObject passed = post(servletPath + "/claimsSheetInvoice", envelope(new JSONObject().fluentPut("invoiceCode", "3100")
                .fluentPut("invoiceNo", invoiceNo).fluentPut("accountTime", "2024-05-01").fluentPut("businessStatus", "1")))
                .getJSONObject("RESPONSE");
        assertEquals("S0A00000", passed.getString("RETURN_CODE"));
        List<JSONObject> sent = calls(PLATFORM, call -> call.toJSONString().contains(invoiceNo));
        // The other invoice produces two platform calls, the claims-sheet call first and then the
        // auth check. The auth check's taxPeriod is the accountTime's year and month run together,
        // with no separator and no day.
        assertEquals(2, sent.size());
        assertEquals(claimsSheetPath, sent.get(0).getString("path"));
        assertEquals(authCheckPath, sent.get(1).getString("path"));
        assertEquals("202405", sent.get(1).getJSONObject("body").getString("taxPeriod"));
    }

    @Test
    public void verifyResultIsMaskedAndSentAsVerifyResultOfItsOriginCode() throws InterruptedException {
        // The expected gateway Api_ID is "verifyResult" followed by the originCode sent in the
        // request.
        String invoiceCode = "3100", invoiceNo = unique(8), apiId = "verifyResultlocal";
        JSONObject requested = post(servletPath + "/verifyRequest", envelope(new JSONObject().fluentPut("invoiceCode", invoiceCode)
                .fluentPut("invoiceNo", invoiceNo).fluentPut("originCode", "local"))).getJSONObject("RESPONSE");
        assertEquals("S0A00000", requested.getString("RETURN_CODE"));

        // The main taxRate and the first detail, with taxRateType 5, are expected to come out
        // masked as "***". The second detail, with taxRateType 1, keeps 0.13.
        String result = "{\"code\":\"1\",\"msg\":\"ok\",\"result\":{\"invoiceMain\":{\"invoiceCode\":\"" + invoiceCode
                + "\",\"invoiceNo\":\"" + invoiceNo + "\",\"taxRate\":\"0.03\"},\"invoiceDetails\":["
                + "{\"taxRateType\":\"5\",\"taxRate\":\"0.03\"},{\"taxRateType\":\"1\",\"taxRate\":\"0.13\"}]}}";
        MessageProperties properties = new MessageProperties();
        // The eventType header marks the message as a verify result, so the listener handles it as
        // one.
        properties.setHeader("eventType", "verifyResultBack");
        rabbitTemplate.send("", queue, new Message(result.getBytes(StandardCharsets.UTF_8), properties));

        List<JSONObject> sent = null;
        // Polls up to 40 times at 250 ms, about ten seconds, until a gateway call with the
        // expected Api_ID and this invoiceNo appears. If none appears, sent stays empty and the
        // size assertion fails.
        for (int i = 0; i < 40 && (sent == null || sent.isEmpty()); i++) {
            Thread.sleep(250);
            sent = calls(GATEWAY, call -> call.getJSONObject("attrs") != null && apiId.equals(call.getJSONObject("attrs")
                    .getString("Api_ID")) && String.valueOf(call.get("data")).contains(invoiceNo));
        }
        assertEquals(1, sent.size());
        // The gateway call's data is itself a JSON string, so it is parsed again before the fields
        // are read.
        JSONObject data = JSON.parseObject(sent.get(0).getString("data"));
        assertEquals("***", data.getJSONObject("invoiceMain").getString("taxRate"));
        assertEquals("***", data.getJSONArray("invoiceDetails").getJSONObject(0).getString("taxRate"));
        assertEquals("0.13", data.getJSONArray("invoiceDetails").getJSONObject(1).getString("taxRate"));
    }
}
