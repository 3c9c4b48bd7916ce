/*
 * Starts the whole application on a random port and drives it from outside. Requests go in through
 * TestRestTemplate, messages go onto a RabbitMQ queue, rows are written and read with
 * JdbcTemplate, and keys are checked in Redis. Results are observed in four places: the call lists
 * recorded by the servers at GATEWAY and PLATFORM, the database tables, Redis, and captured
 * console output. Background work is waited on with await, which polls instead of sleeping a fixed
 * time. Invoice numbers, taxpayers and trace ids come from uid, so each test matches only its own
 * rows and calls even though the tables and call lists are shared.
 */
package com.calnelor.local.cement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.config.GlobalConfig;
import com.calnelor.local.crc.openapi.service.JobService;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.rule.OutputCapture;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.client.RestTemplate;

/**
 * The cement program as it starts, against MariaDB, Redis, RabbitMQ and the stubs on their default ports.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "local.global.rate-limiter.url-pattern-map[/devOps/getAppNaviList]=1")
public class CementApplicationTest {

    /**
     * GATEWAY receives what the application pushes out (queryPurInvoice batches, verifyResult,
     * authResult, distBlacklist), and PLATFORM receives its /api/... requests. calls() reads both
     * through their /_calls route.
     */
    private static final String GATEWAY = "http://127.0.0.1:8801", PLATFORM = "http://127.0.0.1:8802";
    /**
     * Posting a JSON object here sets keys for the crc-cement app id. The tests post a key with a
     * null value to drop it, and the tenantCode test then expects the configured value crc to come
     * back.
     */
    private static final String APOLLO = "http://127.0.0.1:8803/_set?appId=crc-cement";
    /**
     * API is the route prefix for every ssdp call. The claims-sheet test shows how TAX_DISK_CODE
     * matters: an invoice with this code gets three platform calls, while one with another code
     * and no bizTag5 gets a single call.
     */
    private static final String API = "/open/api/v1/invoice/", TAX_DISK_CODE = "3100000100";
    private static final RestTemplate STUBS = new RestTemplate();
    /**
     * Seeded with the current milliseconds times 100. For example, 1,700,000,000,000 ms gives
     * 170,000,000,000,000, so the ids are 15-digit numbers that fit in a long.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() * 100);
    /**
     * Taken once at class load and used as the value of cement.probe. The start-up test looks for
     * this exact value in the log.
     */
    private static final String PROBE = uid();

    /**
     * A class rule, so it already captures output while the context starts on the first test; the
     * KEY Diff line is printed then.
     */
    @ClassRule
    public static final OutputCapture OUTPUT = new OutputCapture();

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private RabbitTemplate rabbit;
    @Autowired
    private StringRedisTemplate redis;
    /**
     * Called directly by the re-auth test. That test reads the platform calls right after the call
     * returns, without awaiting, so the job's post must happen inside this call.
     */
    @Autowired
    private JobService jobService;
    /**
     * Supplies the customer number that send uses as the routing key, and the live tenant code
     * that the config relay test polls.
     */
    @Autowired
    private GlobalConfig globalConfig;

    /**
     * Runs before SpringRunner loads the application context, so the probe key already exists when
     * the application compares its configuration at start.
     */
    @BeforeClass
    public static void apolloKeyBeforeStart() {
        STUBS.postForObject(APOLLO, new JSONObject().fluentPut("cement.probe", PROBE), String.class);
    }

    /**
     * Drops the probe key after all tests, so the next run starts without it.
     */
    @AfterClass
    public static void apolloKeyRemoved() {
        STUBS.postForObject(APOLLO, new JSONObject().fluentPut("cement.probe", null), String.class);
    }

    /**
     * Returns the next SEQ value. The AtomicLong keeps the values distinct even if called from
     * several threads.
     */
    private static String uid() {
        return String.valueOf(SEQ.incrementAndGet());
    }

    /**
     * Calls the supplier, then retries while done rejects the value, sleeping 200 ms before each
     * retry: at most 100 retries, about 20 seconds. On timeout it does not fail but returns the
     * last value, so the caller's own assertion (or get(0) on an empty list) reports the failure.
     */
    private static <T> T await(Supplier<T> supplier, Predicate<T> done) throws InterruptedException {
        T value = supplier.get();
        for (int i = 0; i < 100 && !done.test(value); i++) {
            Thread.sleep(200);
            value = supplier.get();
        }
        return value;
    }

    /** Calls a stub received whose text holds all the given parts, oldest first. */
    private static List<JSONObject> calls(String stub, String... parts) {
        // Fetches the whole call log each time and matches on each call's full JSON text. A part
        // can therefore match in the path, the headers or the body. For example,
        // ("/api/invoice/auth/check", no) keeps only calls whose text holds both strings.
        return JSON.parseArray(STUBS.getForObject(stub + "/_calls", String.class)).stream().map(o -> (JSONObject) o)
                .filter(c -> Arrays.stream(parts).allMatch(c.toJSONString()::contains)).collect(Collectors.toList());
    }

    /**
     * Waits until at least count matching calls are recorded and returns all of them, or fewer if
     * the wait runs out.
     */
    private static List<JSONObject> awaitCalls(String stub, int count, String... parts) throws InterruptedException {
        return await(() -> calls(stub, parts), list -> list.size() >= count);
    }

    /**
     * The gateway call holds its payload under data as a JSON string, so it has to be parsed a
     * second time.
     */
    private static JSONObject data(JSONObject gatewayCall) {
        return JSON.parseObject(gatewayCall.getString("data"));
    }

    /**
     * Sends a JSON request to the application's random port and parses the answer body as a JSON
     * object. A String body goes out unchanged, which lets "{bad" reach the server as malformed
     * JSON. Any other object is serialized with fastjson, and null sends no body. The optional
     * trace id becomes the x-trace-id header.
     */
    private JSONObject http(HttpMethod method, String url, Object body, String... traceId) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (traceId.length > 0) {
            headers.set("x-trace-id", traceId[0]);
        }
        Object text = body == null || body instanceof String ? body : JSON.toJSONString(body);
        return JSON.parseObject(rest.exchange(url, method, new HttpEntity<>(text, headers), String.class).getBody());
    }

    /**
     * Wraps data as {REQUEST:{API_ATTRS:{}, REQUEST_DATA:data}}, posts it to API + route, and
     * returns the RESPONSE object whose RETURN_CODE and RETURN_DATA the tests check.
     */
    private JSONObject ssdp(String route, Object data, String... traceId) {
        JSONObject request = new JSONObject().fluentPut("API_ATTRS", new JSONObject()).fluentPut("REQUEST_DATA", data);
        return http(HttpMethod.POST, API + route, new JSONObject().fluentPut("REQUEST", request), traceId).getJSONObject("RESPONSE");
    }

    /**
     * Publishes to the default exchange with the customer number as the routing key, which on that
     * exchange delivers to the queue of the same name. The tests change only the eventType header
     * to reach the different handlers.
     */
    private void send(String eventType, Object body) {
        MessageProperties properties = new MessageProperties();
        properties.setHeader("eventType", eventType);
        rabbit.send("", globalConfig.getCustomerNo(), new Message(JSON.toJSONBytes(body), properties));
    }

    /**
     * Reads all rows for one invoice number. The tests wrap it in await because the message
     * handlers write after send has returned.
     */
    private List<Map<String, Object>> purInvoices(String invoiceNo) {
        return jdbc.queryForList("select * from t_pur_invoice_main where invoice_no = ?", invoiceNo);
    }

    private static JSONObject invoice(String code, String no) {
        return new JSONObject().fluentPut("invoiceCode", code).fluentPut("invoiceNo", no);
    }

    // ---- cement ----

    @Test
    public void queryPurInvoiceSendsStatus8InvoicesInBatchesOf500() {
        // The taxpayer is unique, and the gateway calls are filtered on it, so batches from other
        // tests or runs are not counted.
        String taxpayer = "TP" + uid();
        List<Object[]> rows = new ArrayList<>();
        // Exactly 501 matching rows, so batches of 500 must split into 500 + 1.
        for (int i = 0; i < 501; i++) {
            rows.add(new Object[]{taxpayer + "-" + i, "8", "20240115"});
        }
        // Two rows that must be left out: one with status 1, and one whose auth_bussi_date
        // 20240201 falls after END_DATE.
        rows.add(new Object[]{taxpayer + "-other-status", "1", "20240115"});
        rows.add(new Object[]{taxpayer + "-late", "8", "20240201"});
        jdbc.batchUpdate("insert into t_pur_invoice_main (invoice_no, invoice_status, auth_bussi_date, purchaser_no, period)"
                + " values (?, ?, ?, '" + taxpayer + "', '202401')", rows);

        // The range is given as yyyy/MM/dd HH:mm, while the rows store yyyyMMdd. The count of 501
        // relies on 20240115 falling inside 2024/01/01 00:00 to 2024/01/31 23:59 and 20240201
        // falling outside.
        JSONObject response = ssdp("queryPurInvoice", new JSONObject().fluentPut("TAXPAYER_ID", taxpayer)
                .fluentPut("PERIOD", "202401").fluentPut("START_DATE", "2024/01/01 00:00").fluentPut("END_DATE", "2024/01/31 23:59"));

        assertEquals("S0A00000", response.getString("RETURN_CODE"));
        // No await: the batches are expected to be sent before the HTTP answer returns.
        List<JSONArray> batches = calls(GATEWAY, "queryPurInvoice", taxpayer).stream()
                .map(c -> JSON.parseArray(c.getString("data"))).collect(Collectors.toList());
        // Two calls of 500 and 1 items, with every item in status 8. The total of 501 also shows
        // that the status-1 and February rows were excluded.
        assertEquals(2, batches.size());
        assertEquals(500, batches.get(0).size());
        assertEquals(1, batches.get(1).size());
        assertTrue(batches.stream().flatMap(List::stream).allMatch(o -> "8".equals(((JSONObject) o).getString("inv_status"))));
    }

    @Test
    public void purchaserInvoicePushInsertsThenUpdatesTheInvoice() throws Exception {
        String no = uid();
        // The assertions map the push fields to columns: ext5 to company_code, sellerTaxNo to
        // supplier_code, amountWithTax to invoice_amount, and authStatus to invoice_status.
        JSONObject message = invoice(TAX_DISK_CODE, no).fluentPut("authTaxPeriod", "202401").fluentPut("authStatus", "1")
                .fluentPut("ext5", "CO01").fluentPut("sellerTaxNo", "S01").fluentPut("amountWithTax", "113.00");
        send("purchaserInvoiceMngtPush", message);
        Map<String, Object> row = await(() -> purInvoices(no), l -> !l.isEmpty()).get(0);
        assertEquals("CO01", row.get("company_code"));
        assertEquals("S01", row.get("supplier_code"));
        assertEquals("113.00", row.get("invoice_amount"));

        // fluentPut changes message itself, so the second push has the same code and number with
        // authStatus 8. It must update the one row and set last_update_date, not insert a second
        // row.
        send("purchaserInvoiceMngtPush", message.fluentPut("authStatus", "8"));
        List<Map<String, Object>> updated = await(() -> purInvoices(no), l -> "8".equals(l.get(0).get("invoice_status")));
        assertEquals(1, updated.size());
        assertNotNull(updated.get(0).get("last_update_date"));

        // Second case: no invoiceCode. The row is found by invoice number alone.
        String noCode = uid();
        JSONObject withoutCode = new JSONObject().fluentPut("invoiceNo", noCode).fluentPut("authTaxPeriod", "202401").fluentPut("authStatus", "1");
        send("purchaserInvoiceMngtPush", withoutCode);
        await(() -> purInvoices(noCode), l -> !l.isEmpty());
        send("purchaserInvoiceMngtPush", withoutCode.fluentPut("authStatus", "8"));
        // Once any row reaches status 8, exactly one row must exist, so a push without a code must
        // also update instead of insert.
        assertEquals(1, await(() -> purInvoices(noCode), l -> l.stream().anyMatch(r -> "8".equals(r.get("invoice_status")))).size());
    }

    @Test
    public void customsPaymentSyncStoresOnlyMessagesWithATaxPeriod() throws Exception {
        String without = uid(), no = uid();
        // The message without authTaxPeriod is sent first, and its absence is checked only after
        // the later message's row exists.
        send("purCustomsPaymentSync", new JSONObject().fluentPut("customsPaymentNo", without));
        send("purCustomsPaymentSync", new JSONObject().fluentPut("customsPaymentNo", no).fluentPut("authTaxPeriod", "202401"));
        Map<String, Object> row = await(() -> purInvoices(no), l -> !l.isEmpty()).get(0);
        // Customs payments are stored as invoice_type hg, with the tax period in period.
        assertEquals("hg", row.get("invoice_type"));
        assertEquals("202401", row.get("period"));
        assertTrue(purInvoices(without).isEmpty());
    }

    @Test
    public void verifyResultReachesTheGatewayWithType5TaxRatesMaskedAndFailuresHeldBack() throws Exception {
        String failed = uid(), no = uid();
        // The type-5 detail and the main record both have taxRate 0.13. Both must arrive as ***,
        // while the type-1 detail keeps 0.06.
        JSONObject main = invoice(TAX_DISK_CODE, no).fluentPut("taxRate", "0.13");
        JSONArray details = new JSONArray();
        details.add(new JSONObject().fluentPut("taxRate", "0.13").fluentPut("taxRateType", "5"));
        details.add(new JSONObject().fluentPut("taxRate", "0.06").fluentPut("taxRateType", "1"));
        // The code -1 result is sent first, and it is checked against the gateway only after the
        // successful one has arrived there.
        send("verifyResultBack", new JSONObject().fluentPut("code", "-1").fluentPut("msg", "no")
                .fluentPut("result", new JSONObject().fluentPut("invoiceMain", invoice(TAX_DISK_CODE, failed))));
        send("verifyResultBack", new JSONObject().fluentPut("code", "1").fluentPut("msg", "ok")
                .fluentPut("result", new JSONObject().fluentPut("invoiceMain", main).fluentPut("invoiceDetails", details)));

        List<JSONObject> sent = awaitCalls(GATEWAY, 1, "verifyResult", no);
        JSONObject result = data(sent.get(0));
        assertEquals("***", result.getJSONObject("invoiceMain").getString("taxRate"));
        assertEquals("***", result.getJSONArray("invoiceDetails").getJSONObject(0).getString("taxRate"));
        assertEquals("0.06", result.getJSONArray("invoiceDetails").getJSONObject(1).getString("taxRate"));
        // Matches any gateway call whose text mentions the failed number, so any forwarding of it
        // would show here.
        assertTrue(calls(GATEWAY, failed).isEmpty());
    }

    @Test
    public void claimsSheetEntryUpdatesExt5AndChecksTaxDiskInvoicesOnly() {
        String no = uid(), other = uid();
        // A tax-disk invoice with bizTag5 gives three platform calls in this order: a business
        // status update, an ext5 custom field set to the bizTag5 value, and a call with taxPeriod.
        JSONObject response = ssdp("claimsSheetInvoice", invoice(TAX_DISK_CODE, no).fluentPut("accountTime", "2024-01-15")
                .fluentPut("businessStatus", "1").fluentPut("bizTag5", "B5"));
        assertEquals("S0A00000", response.getString("RETURN_CODE"));
        List<JSONObject> posted = calls(PLATFORM, no);
        assertEquals(3, posted.size());
        assertEquals("/api/invoice/business-status/update", posted.get(0).getString("path"));
        JSONObject field = posted.get(1).getJSONObject("body");
        assertEquals("ext5", field.getString("customFieldType"));
        assertEquals("B5", field.getString("customFieldValue"));
        // accountTime 2024-01-15 becomes taxPeriod 202401, the year and month without the
        // separator.
        assertEquals("202401", posted.get(2).getJSONObject("body").getString("taxPeriod"));

        // Another invoice code, the yyyy-MM form of accountTime and no bizTag5 together yield a
        // single platform call.
        ssdp("claimsSheetInvoice", invoice("044031900111", other).fluentPut("accountTime", "2024-01").fluentPut("businessStatus", "1"));
        assertEquals(1, calls(PLATFORM, other).size());
    }

    // ---- crc ----

    @Test
    public void authCheckPostsEachInvoiceAndAnswersTheFailedOnes() {
        // The customs number is uid left-padded with zeros to 22 characters and sent with a null
        // code. It is expected on the customs-payment route, not on the invoice route.
        String no = uid(), noPeriod = uid(), customs = StringUtils.leftPad(uid(), 22, '0');
        JSONArray request = new JSONArray();
        request.add(invoice(TAX_DISK_CODE, no).fluentPut("taxPeriod", "202401"));
        // No taxPeriod: this is the only item expected in the failed list of the answer.
        request.add(invoice(TAX_DISK_CODE, noPeriod));
        request.add(invoice(null, customs).fluentPut("taxPeriod", "202401"));

        JSONObject response = ssdp("authCheck", request);

        // Not the success code S0A00000 used elsewhere, because one item failed.
        assertEquals("E0S00002", response.getString("RETURN_CODE"));
        JSONArray failed = response.getJSONObject("RETURN_DATA").getJSONArray("data");
        assertEquals(1, failed.size());
        assertEquals(noPeriod, failed.getJSONObject(0).getString("invoiceNo"));
        // Each invoice body carries xcode ELAUTH and the configured tenantCode and customerNo,
        // which this context expects to be crc and crccement.
        JSONObject posted = calls(PLATFORM, "/api/invoice/auth/check", no).get(0).getJSONObject("body");
        assertEquals("ELAUTH", posted.getString("xcode"));
        assertEquals("crc", posted.getString("tenantCode"));
        assertEquals("crccement", posted.getString("customerNo"));
        assertEquals(customs, calls(PLATFORM, "/api/customs-payment/auth/check", customs).get(0)
                .getJSONObject("body").getString("customsPaymentNo"));
    }

    @Test
    public void verifyRequestPostsOnceWhileItsOriginKeyLives() {
        String no = uid();
        JSONObject invoiceData = invoice(TAX_DISK_CODE, no).fluentPut("originCode", "ERP");
        JSONObject request = new JSONObject().fluentPut("invoiceData", invoiceData);
        assertEquals("S0A00000", ssdp("verifyRequest", request).getString("RETURN_CODE"));
        // The same request again still answers with success but must not post a second time.
        assertEquals("S0A00000", ssdp("verifyRequest", request).getString("RETURN_CODE"));

        List<JSONObject> posted = calls(PLATFORM, "/api/invoice/verify/request", no);
        assertEquals(1, posted.size());
        assertEquals(invoiceData, posted.get(0).getJSONObject("body"));
        // The key joins code, number and originCode, for example veri_3100000100_<no>_ERP under
        // the local.crccement.timeout: prefix. It still exists after the two requests, which is
        // when the repeat went unposted.
        assertTrue(redis.hasKey("local.crccement.timeout:veri_" + TAX_DISK_CODE + "_" + no + "_ERP"));
    }

    @Test
    public void queryRedLetterPostsTheRequestDataAsIs() {
        String no = uid();
        JSONObject query = invoice(TAX_DISK_CODE, no).fluentPut("sellerTaxNo", "S01");
        JSONObject response = ssdp("queryRedLetter", query);
        assertEquals("S0A00000", response.getString("RETURN_CODE"));
        // RETURN_DATA.result echoes the query, and the platform body equals it, so the request
        // data passes through unchanged.
        assertEquals(query, response.getJSONObject("RETURN_DATA").getJSONObject("result"));
        assertEquals(query, calls(PLATFORM, "/api/red-letter/query", no).get(0).getJSONObject("body"));
    }

    @Test
    public void authResultReachesTheGatewayAndFailuresAreHeldBack() throws Exception {
        String failed = uid(), no = uid();
        // The code -2 result must never reach the gateway. It is sent before the successful one
        // and checked after that one has arrived.
        send("authResultBack", new JSONObject().fluentPut("code", "-2").fluentPut("msg", "no")
                .fluentPut("result", invoice(TAX_DISK_CODE, failed).fluentPut("authTaxPeriod", "202401")));
        send("authResultBack", new JSONObject().fluentPut("code", "1").fluentPut("msg", "ok")
                .fluentPut("result", invoice(TAX_DISK_CODE, no).fluentPut("authTaxPeriod", "202401").fluentPut("authStatus", "1")));
        List<JSONObject> sent = awaitCalls(GATEWAY, 1, "authResult", no);
        // authStatus of the result is forwarded inside the gateway call's data.
        assertEquals("1", data(sent.get(0)).getString("authStatus"));
        assertTrue(calls(GATEWAY, failed).isEmpty());
    }

    @Test
    public void blackOpResultSendsItsBlacklistToTheGateway() throws Exception {
        String taxNo = uid();
        send("black-op-result", new JSONObject().fluentPut("code", "1")
                .fluentPut("blacklist", new JSONObject().fluentPut("taxNo", taxNo).fluentPut("op", "add")));
        List<JSONObject> sent = awaitCalls(GATEWAY, 1, "distBlacklist", taxNo);
        assertEquals("add", data(sent.get(0)).getString("op"));
    }

    @Test
    public void autoReAuthJobRetriesARecordedFailedAuthResult() throws Exception {
        String no = uid();
        // A result with code 90001 must leave one row in T_INVOICE_AUTO_AUTH_REQUEST, which is
        // awaited before the job runs.
        send("authResultBack", new JSONObject().fluentPut("code", "90001").fluentPut("msg", "busy")
                .fluentPut("result", invoice(TAX_DISK_CODE, no).fluentPut("authTaxPeriod", "202401")));
        String sql = "select count(*) from T_INVOICE_AUTO_AUTH_REQUEST where invoice_no = ? and code = '90001'";
        assertEquals(1, (int) await(() -> jdbc.queryForObject(sql, Integer.class, no), n -> n > 0));

        jobService.authApplyJob();

        // The job must re-post the recorded invoice to auth check with its stored period 202401.
        JSONObject posted = calls(PLATFORM, "/api/invoice/auth/check", no).get(0).getJSONObject("body");
        assertEquals("202401", posted.getString("taxPeriod"));
    }

    // ---- base ----

    @Test
    public void traceIdOfTheRequestReachesTheAnswerTheLogRowAndThePlatform() throws Exception {
        // uid plus 0000, a 19-digit id with the seed of SEQ.
        String traceId = uid() + "0000";
        JSONObject response = ssdp("queryRedLetter", invoice(TAX_DISK_CODE, uid()), traceId);
        // The trace id from x-trace-id comes back in RETURN_DATA and is forwarded in the
        // x-trace-id header of the platform call.
        assertEquals(traceId, response.getJSONObject("RETURN_DATA").getString("traceId"));
        assertEquals(traceId, calls(PLATFORM, "/api/red-letter/query", traceId).get(0).getJSONObject("headers").getString("x-trace-id"));

        // The log row is written after the answer, so the list route is polled until it returns
        // the row for this trace id.
        JSONArray rows = await(() -> http(HttpMethod.POST, "/devOps/apiLog/queryForList/10/1", new JSONObject().fluentPut("traceId", traceId))
                .getJSONObject("data").getJSONArray("records"), r -> !r.isEmpty());
        JSONObject row = rows.getJSONObject(0);
        assertTrue(row.getString("keyword").contains("red-letter/query"));
        // statusCode 1 marks the successful red-letter call in its log row.
        assertEquals("1", row.getString("statusCode"));
    }

    @Test
    public void apiLogRowsOfAnApiLogMethodAreStoredInTheMonthlyTable() throws Exception {
        // month is the current yyyyMM, the suffix of the monthly log table that rows of an
        // annotated controller method are written to.
        String traceId = uid() + "0000", month = YearMonth.now().format(DateTimeFormatter.ofPattern("yyyyMM"));
        ssdp("queryPurInvoice", new JSONObject().fluentPut("TAXPAYER_ID", "none"), traceId);
        Map<String, Object> row = await(() -> jdbc.queryForList("select * from t_api_log_" + month + " where trace_id = ? and signature like ?",
                traceId, "InvoiceApiController%"), l -> !l.isEmpty()).get(0);
        // The keyword is the Chinese label expected for the queryPurInvoice controller method.
        assertEquals("查询发票信息", row.get("keyword"));
        assertEquals("1", row.get("status_code"));
        // No row in the base table, so the row went only to the monthly table.
        assertEquals(0, (int) jdbc.queryForObject("select count(*) from T_API_LOG where trace_id = ?", Integer.class, traceId));
    }

    @Test
    public void apiLogRoutesCreateReadUpdateListAndDelete() {
        String keyword = "crud-" + uid(), base = "/devOps/apiLog";
        // The same cycle runs on the base routes and on the /202401 monthly routes.
        for (String prefix : new String[]{"", "/202401"}) {
            // Create answers data true. The unique keyword makes the list total exactly 1 and the
            // first record this one.
            assertTrue(http(HttpMethod.POST, base + prefix, new JSONObject().fluentPut("keyword", keyword)).getBooleanValue("data"));
            JSONObject page = http(HttpMethod.POST, base + prefix + "/queryForList/10/1", new JSONObject().fluentPut("keyword", keyword));
            assertEquals(1, page.getJSONObject("data").getIntValue("total"));
            long id = page.getJSONObject("data").getJSONArray("records").getJSONObject(0).getLongValue("id");
            http(HttpMethod.PUT, base + prefix, new JSONObject().fluentPut("id", id).fluentPut("statusCode", "S"));
            assertEquals("S", http(HttpMethod.GET, base + prefix + "/" + id, null).getJSONObject("data").getString("statusCode"));
            assertTrue(http(HttpMethod.DELETE, base + prefix + "/" + id, null).getBooleanValue("data"));
            // After delete, get answers with no data.
            assertNull(http(HttpMethod.GET, base + prefix + "/" + id, null).get("data"));
        }
    }

    @Test
    public void apiLogMigrationMovesBaseTableRowsIntoTheirMonthlyTable() throws Exception {
        String traceId = uid();
        // uid serves as both id and trace id, so the moved row can be fetched by that id on the
        // monthly route.
        jdbc.update("insert into T_API_LOG (id, trace_id, keyword, start_time) values (?, ?, 'migrate', '2024-01-15 10:00:00')",
                Long.parseLong(traceId), traceId);
        // Migrating day 20240115 moves rows with start_time on that day into the 202401 table. The
        // move is awaited because it may finish after the answer.
        assertEquals("1", http(HttpMethod.PUT, "/devOps/apiLog/migrate/same/20240115", null).getString("code"));
        JSONObject moved = await(() -> http(HttpMethod.GET, "/devOps/apiLog/202401/" + traceId, null), r -> r.get("data") != null);
        assertEquals(traceId, moved.getJSONObject("data").getString("traceId"));
        assertEquals(0, (int) jdbc.queryForObject("select count(*) from T_API_LOG where trace_id = ?", Integer.class, traceId));
        // A seven-digit day, 2024011, is refused with code -1.
        assertEquals("-1", http(HttpMethod.PUT, "/devOps/apiLog/migrate/same/2024011", null).getString("code"));
    }

    @Test
    public void stringRedisRoutesSetGetAndDelete() {
        String key = "cement:test:" + uid();
        http(HttpMethod.POST, "/stringRedis/valueOps/set", new JSONObject().fluentPut("key", key).fluentPut("value", "v1"));
        assertEquals("v1", http(HttpMethod.GET, "/stringRedis/valueOps/get?key=" + key, null).getString("data"));
        // keys lists the keys that start with keyPrefix, so the full key is one of them.
        assertTrue(http(HttpMethod.GET, "/stringRedis/keys?keyPrefix=" + key, null).getJSONArray("data").contains(key));
        http(HttpMethod.POST, "/stringRedis/hashOps/put", new JSONObject().fluentPut("key", key + "h").fluentPut("hashKey", "f").fluentPut("value", "v2"));
        assertEquals("v2", http(HttpMethod.GET, "/stringRedis/hashOps/get?key=" + key + "h&hashKey=f", null).getString("data"));
        http(HttpMethod.DELETE, "/stringRedis/del?key=" + key, null);
        // After del, get answers with no data for the key.
        assertNull(http(HttpMethod.GET, "/stringRedis/valueOps/get?key=" + key, null).get("data"));
    }

    @Test
    public void rateLimiterAnswers202OverTheRate() {
        List<Integer> statuses = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The test properties give /devOps/getAppNaviList a limiter value of 1. Of three posts
            // in quick succession, at least one must pass with 200 and at least one must be
            // answered 202.
            statuses.add(rest.postForEntity("/devOps/getAppNaviList", null, String.class).getStatusCodeValue());
        }
        assertTrue(statuses.toString(), statuses.contains(200) && statuses.contains(202));
    }

    @Test
    public void errorAdviceAnswersABadBodyWithCode400AndTheTraceId() {
        String traceId = uid() + "0000";
        // A body that is not JSON must get code 400 and a msg ending in the request's trace id.
        JSONObject response = http(HttpMethod.POST, "/devOps/login", "{bad", traceId);
        assertEquals("400", response.getString("code"));
        assertTrue(response.getString("msg").endsWith(traceId));
    }

    @Test
    public void healthShowsTheDatabase() {
        JSONObject health = http(HttpMethod.GET, "/actuator/health", null);
        assertEquals("UP", health.getJSONObject("details").getJSONObject("jdbc").getString("status"));
        // The db detail is expected to name MySQL as the database.
        assertEquals("MySQL", health.getJSONObject("details").getJSONObject("db").getJSONObject("details").getString("database"));
        // The overall status is checked last, with the whole health JSON as the failure message.
        assertEquals(health.toJSONString(), "UP", health.getString("status"));
    }

    @Test
    public void apolloKeysAreComparedAtStartAndChangesAreRelayed() throws Exception {
        // The start-up comparison must print the probe key set in @BeforeClass.
        assertTrue(OUTPUT.toString().contains("KEY Diff: cement.probe=" + PROBE));
        try {
            STUBS.postForObject(APOLLO, new JSONObject().fluentPut("local.global.tenantCode", "relayed"), String.class);
            // The change must reach GlobalConfig while the application runs, so the getter is
            // polled.
            assertEquals("relayed", await(globalConfig::getTenantCode, "relayed"::equals));
        } finally {
            // Runs even if the assertion fails, so the tenant code returns to crc, which the auth
            // check test expects.
            STUBS.postForObject(APOLLO, new JSONObject().fluentPut("local.global.tenantCode", null), String.class);
        }
        assertEquals("crc", await(globalConfig::getTenantCode, "crc"::equals));
    }

    // ---- devops ----

    @Test
    public void rootOpensTheConsole() {
        ResponseEntity<String> root = rest.getForEntity("/", String.class);
        // The root answers with a 302 redirect to the console page, and that page refers to
        // devOps/login.
        assertEquals(302, root.getStatusCodeValue());
        String location = root.getHeaders().getLocation().getPath();
        assertEquals("/devops/index.html", location);
        assertTrue(rest.getForObject(location, String.class).contains("devOps/login"));
    }

    @Test
    public void loginAnswersAToken() {
        // The username ADMIN in upper case still logs in, and the answer gives the user name as
        // admin. A wrong password gets code -1.
        JSONObject ok = http(HttpMethod.POST, "/devOps/login", new JSONObject().fluentPut("username", "ADMIN").fluentPut("password", "admin"));
        assertEquals("1", ok.getString("code"));
        assertEquals("admin", ok.getJSONObject("data").getJSONObject("user").getString("userName"));
        assertFalse(ok.getJSONObject("data").getString("token").isEmpty());
        JSONObject wrong = http(HttpMethod.POST, "/devOps/login", new JSONObject().fluentPut("username", "admin").fluentPut("password", "x"));
        assertEquals("-1", wrong.getString("code"));
    }

    @Test
    public void menuListsTheConsolePages() {
        JSONArray menu = JSON.parseArray(rest.getForObject("/devOps/menuItems", String.class));
        // The first menu entry links to the #apiLog page.
        assertEquals("#apiLog", menu.getJSONObject(0).getString("href"));
    }

    @Test
    public void consoleLogListPagesTheMonthlyLog() throws Exception {
        String traceId = uid() + "0000", month = YearMonth.now().format(DateTimeFormatter.ofPattern("yyyyMM"));
        ssdp("queryPurInvoice", new JSONObject().fluentPut("TAXPAYER_ID", "none"), traceId);
        // The console route takes page and limit as strings and answers code 0 with a count,
        // unlike the code 1 of the other routes. It is polled until the asynchronously written row
        // shows up.
        JSONObject page = await(() -> http(HttpMethod.POST, "/devOps/" + month + "/queryForList",
                new JSONObject().fluentPut("page", "1").fluentPut("limit", "5").fluentPut("traceId", traceId)), p -> p.getIntValue("count") > 0);
        assertEquals("0", page.getString("code"));
        assertEquals(1, page.getIntValue("count"));
        assertEquals("查询发票信息", page.getJSONArray("data").getJSONObject(0).getString("keyword"));
    }
}
