/*
 * End-to-end tests that start the crpower application on a random port and drive it through HTTP,
 * RabbitMQ and Redis. Their effects are read straight from the master and bi databases or from the
 * call logs of two local stubs. Each test tags its rows and numbers with the suffix u, so runs can
 * share the databases without clearing them. Outbound calls are checked by polling the stubs with
 * await, since message handling happens after send returns.
 */
package com.calnelor.local.crpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.dynamic.datasource.DynamicRoutingDataSource;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.sql.DataSource;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.amqp.core.MessageBuilder;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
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
 * The crpower jobs against MariaDB (crc_crpower, crc_bi), Redis, RabbitMQ and the stubs on their default ports.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class CRPowerApplicationTest {

    /**
     * Call logs of the gateway and platform stubs; a GET returns the calls received so far as a
     * JSON array, each with fields such as path, body and attrs.
     */
    private static final String GATEWAY = "http://127.0.0.1:8801/_calls";
    private static final String PLATFORM = "http://127.0.0.1:8802/_calls";

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private DataSource dataSource;
    @Autowired
    private RabbitTemplate rabbitTemplate;
    @Autowired
    private StringRedisTemplate redis;
    @LocalServerPort
    private int port;
    /**
     * The customer number is also the queue name that send publishes to.
     */
    @Value("${local.global.customerNo}")
    private String queue;

    private JdbcTemplate master;
    private JdbcTemplate bi;
    /**
     * Suffix from the nano clock in base 36; JUnit makes a new instance for each test, so every
     * test gets its own value.
     */
    private final String u = Long.toString(System.nanoTime(), 36).toUpperCase();

    @Before
    public void setUp() {
        // Both templates take a named datasource out of DynamicRoutingDataSource, so each test
        // reads one database directly, without the routing.
        master = new JdbcTemplate(((DynamicRoutingDataSource) dataSource).getDataSource("master"));
        bi = new JdbcTemplate(((DynamicRoutingDataSource) dataSource).getDataSource("bi"));
    }

    @Test
    public void transferInvoiceStoresSummaryAndItemsInBi() {
        // Two account rows for the same invoice; the summary is expected to carry the
        // later-inserted claim number.
        for (String claimNo : Arrays.asList("OLD" + u, "CLM" + u)) {
            master.update("insert into t_invoice_account (invoice_code, invoice_no, account_time, claim_no) values (?,?,?,?)",
                    "TC" + u, "TN" + u, "2024-01-05", claimNo);
        }
        // The company row lets the summary find the purchaser name by the item's taxNum, and the
        // invoice main row supplies the auth status copied into the item.
        bi.update("insert into t_company_t (purchaser_name, purchaser_tax_no) values (?,?)", "Bi Co " + u, "TAX" + u);
        bi.update("insert into t_purchaser_invoice_main (invoice_no, invoice_code, auth_status, auth_status_desc, auth_tax_period)"
                + " values (?,?,?,?,?)", "TN" + u, "TC" + u, 1, "authed", "202401");
        String item = "{\"invoiceNo\":\"TN" + u + "\",\"invoiceCode\":\"TC" + u + "\",\"taxNum\":\"TAX" + u
                + "\",\"transferAmount\":12.5,\"invoiceAmount\":100}";

        JSONObject response = post("/open/api/v1/invoice/transferInvoice", "[" + item + "]");
        assertEquals("S0A00000", response.getString("RETURN_CODE"));

        Map<String, Object> summ = bi.queryForMap("select * from t_purchaser_rollout_summ where invoice_no = ?", "TN" + u);
        assertEquals("CLM" + u, summ.get("report_no"));
        assertEquals("Bi Co " + u, summ.get("purchaser_name"));
        Map<String, Object> stored = bi.queryForMap("select * from t_purchaser_rollout_item where invoice_no = ?", "TN" + u);
        assertEquals(1, ((Number) stored.get("auth_status")).intValue());
        assertEquals("authed", stored.get("auth_status_desc"));
        assertEquals("202401", stored.get("auth_tax_period"));
        // amount_without_tax is expected to equal invoiceAmount 100, not to involve transferAmount
        // 12.5; compareTo is used because BigDecimal equals also compares scale, so 100.00 would
        // not equal 100.
        assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) stored.get("amount_without_tax")));

        // an invoice number longer than its column fails the insert
        JSONObject failed = post("/open/api/v1/invoice/transferInvoice", "[{\"invoiceNo\":\"" + u + String.format("%040d", 0) + "\"}]");
        // The failure comes back in the normal response body, with its own RETURN_CODE and a -1
        // code inside RETURN_DATA.
        assertEquals("E0S00002", failed.getString("RETURN_CODE"));
        assertEquals("-1", failed.getJSONObject("RETURN_DATA").getString("code"));
    }

    @Test
    public void invoiceTaxDetailConvertsAndStoresInBi() {
        // The conversion row is in master while company and tax items are in bi, so one request
        // reads from both databases.
        master.update("insert into t_purchaser_structure_convert (subject_code, sub_code, taxrate_largeclass, taxrate_subclass)"
                + " values (?,?,?,?)", "S" + u, "SS" + u, "LARGE", "SMALL");
        bi.update("insert into t_company_t (purchaser_name, purchaser_tax_no) values (?,?)", "Tax Co " + u, "TAX" + u);
        String item = "{\"claimNo\":\"D" + u + "\",\"taxNum\":\"TAX" + u + "\",\"subjectCode\":\"S" + u + "\",\"subCode\":\"SS" + u + "\"}";
        // An item matching no conversion row and no company is still stored, with those columns
        // left null.
        String unknown = "{\"claimNo\":\"E" + u + "\",\"taxNum\":\"NONE\",\"subjectCode\":\"X\",\"subCode\":\"Y\"}";

        assertEquals("S0A00000", post("/open/api/v1/invoice/invoiceTaxDetail", "[" + item + "," + unknown + "]").getString("RETURN_CODE"));

        Map<String, Object> row = bi.queryForMap("select * from t_purchaser_tax_item where claim_no = ?", "D" + u);
        assertEquals("LARGE", row.get("taxrate_largeclass"));
        assertEquals("SMALL", row.get("taxrate_subclass"));
        assertEquals("Tax Co " + u, row.get("company_name"));
        Map<String, Object> bare = bi.queryForMap("select * from t_purchaser_tax_item where claim_no = ?", "E" + u);
        assertNull(bare.get("taxrate_largeclass"));
        assertNull(bare.get("company_name"));
    }

    @Test
    public void sqlRoutesUpdateAndQueryBothDatabases() throws Exception {
        // Starting from is_return 1 makes it visible that the request without a token changed
        // nothing.
        master.update("insert into t_company_t (purchaser_name, purchaser_tax_no, is_return) values (?,?,?)", "P" + u, "SQL" + u, "1");
        URI withoutLogin = sqlUri("updatePower", "update t_company_t set is_return = '9' where purchaser_tax_no = 'SQL" + u + "'", null);
        // Without the token header the route answers code -1 and the row keeps its value.
        assertEquals("-1", JSON.parseObject(rest.getForObject(withoutLogin, String.class)).getString("code"));
        assertEquals("1", master.queryForObject("select is_return from t_company_t where purchaser_tax_no = ?", String.class, "SQL" + u));
        JSONObject updated = sql("updatePower", "update t_company_t set is_return = '0' where purchaser_tax_no = 'SQL" + u + "'", null);
        assertEquals("1", updated.getString("code"));
        // A select sent to updatePower with type=query returns rows as JSON. The query only
        // succeeds if the service turns the &gt; and &lt; entities back into > and <.
        JSONObject queried = sql("updatePower", "select is_return from t_company_t where purchaser_tax_no = 'SQL" + u + "' and id &gt; 0 and 1 &lt; 2", "query");
        assertEquals("0", queried.getJSONArray("data").getJSONObject(0).getString("is_return"));

        // updateBi writes to the bi copy of t_company_t, which the next query reads back.
        assertEquals("1", sql("updateBi", "insert into t_company_t (purchaser_name, purchaser_tax_no) values ('Q" + u + "', 'SQL" + u + "')", null).getString("code"));
        // A bi query returns an xlsx workbook instead of JSON: row 0 holds a title, row 1 the
        // column names, and the data starts at row 2.
        ResponseEntity<byte[]> xlsx = rest.exchange(sqlUri("updateBi", "select purchaser_name from t_company_t where purchaser_tax_no = 'SQL" + u + "' and id &gt; 0", "query"), HttpMethod.GET, admin(), byte[].class);
        String title;
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(xlsx.getBody()))) {
            title = workbook.getSheetAt(0).getRow(0).getCell(0).getStringCellValue();
            assertEquals("purchaser_name", workbook.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
            assertEquals("Q" + u, workbook.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
        }
        // With no matching rows the workbook still has the same title row.
        ResponseEntity<byte[]> noRows = rest.exchange(sqlUri("updateBi", "select purchaser_name from t_company_t where purchaser_tax_no = 'NONE" + u + "'", "query"), HttpMethod.GET, admin(), byte[].class);
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(noRows.getBody()))) {
            assertEquals(title, workbook.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
        }

        // Errors on either database come back as code -1 with a message naming the missing table.
        JSONObject biError = sql("updateBi", "update no_such_table_" + u + " set a = 1", null);
        assertEquals("-1", biError.getString("code"));
        assertTrue(biError.getString("msg").contains("no_such_table_" + u));
        JSONObject powerError = sql("updatePower", "select * from no_such_table_" + u, "query");
        assertEquals("-1", powerError.getString("code"));
        assertTrue(powerError.getString("msg").contains("no_such_table_" + u));
    }

    @Test
    public void purchaserInvoicePushUpdatesDrawbackOnlyWithoutBizTag1() {
        master.update("insert into t_company_t (purchaser_name, purchaser_tax_no, is_return) values (?,?,?)", "Push " + u, "PUSH" + u, "1");
        // The push carrying bizTag1 must not reach the platform; the one without it posts a
        // drawback update with customFieldValue 1.
        send("purchaserInvoiceMngtPush", "{\"purchaserTaxNo\":\"PUSH" + u + "\",\"invoiceCode\":\"PC" + u + "\",\"invoiceNo\":\"PT" + u + "\",\"bizTag1\":\"yes\"}");
        send("purchaserInvoiceMngtPush", "{\"purchaserTaxNo\":\"PUSH" + u + "\",\"invoiceCode\":\"PC" + u + "\",\"invoiceNo\":\"PN" + u + "\"}");

        JSONObject call = await(PLATFORM, "PN" + u);
        assertTrue(call.getString("path").contains("drawback"));
        assertEquals("1", call.getJSONObject("body").getString("customFieldValue"));
        assertEquals("PC" + u, call.getJSONObject("body").getString("invoiceCode"));
        // Checked only after the later message's call has arrived, which gives the earlier message
        // time to be processed.
        assertFalse(calls(PLATFORM).toJSONString().contains("PT" + u));
    }

    @Test
    public void claimsSheetStoresEntryAndChecksAuth() {
        String entry = "{\"invoiceCode\":\"CC" + u + "\",\"invoiceNo\":\"CN" + u + "\",\"accountTime\":\"2024-03-15\",\"claimNo\":\"";
        // Both entries share invoice code and number but differ in claim number; ssdp wraps each
        // in the request envelope.
        assertEquals("S0A00000", post("/open/api/v1/invoice/claimsSheetInvoice", ssdp(entry + "A\"}")).getString("RETURN_CODE"));
        assertEquals("S0A00000", post("/open/api/v1/invoice/claimsSheetInvoice", ssdp(entry + "B\"}")).getString("RETURN_CODE"));

        // The second entry for the same invoice replaces the first, leaving one row with claim
        // number B.
        List<Map<String, Object>> rows = master.queryForList("select * from t_invoice_account where invoice_no = ?", "CN" + u);
        assertEquals(1, rows.size());
        assertEquals("B", rows.get(0).get("claim_no"));
        // The entry also triggers an auth check on the platform whose taxPeriod is the account
        // time's year and month, without the day or separator.
        JSONObject auth = await(PLATFORM, "\"taxPeriod\":\"202403\"", "CN" + u);
        assertTrue(auth.getString("path").contains("auth"));
    }

    @Test
    public void verifyResultGoesToGatewayUnderItsOriginCode() {
        // insert ignore lets reruns keep an existing crpOrigin row instead of failing on a
        // duplicate unique key.
        master.update("insert ignore into ssdp_table (api_id, api_version, partner_id, app_token, app_sub_id, sys_id, gateway_type,"
                + " server_type, chain_order, sign_method, http_id) values ('crpOrigin', '1.0', 'local', 'local', 'local', 'local',"
                + " 'SYS', 'REST', 'SIGN_ONLY', 'NO_SIGN', 'ssdp')");
        // Seeds the key a verify request leaves, under the local.<customer>.timeout: prefix,
        // mapping the VO invoice to crpOrigin; the VD invoice gets no key.
        redis.opsForValue().set("local." + queue + ".timeout:veri_VC" + u + "_VO" + u + "_crpOrigin", "1");
        send("verifyResultBack", verifyResult("VC" + u, "VO" + u));
        send("verifyResultBack", verifyResult("VC" + u, "VD" + u));

        // The invoice with a stored origin reaches the gateway under api id crpOrigin, the other
        // under verifyResult.
        assertEquals("crpOrigin", await(GATEWAY, "VO" + u).getJSONObject("attrs").getString("Api_ID"));
        assertEquals("verifyResult", await(GATEWAY, "VD" + u).getJSONObject("attrs").getString("Api_ID"));
    }

    /**
     * Minimal verify result body with code 1 and a single invoiceMain.
     */
    private String verifyResult(String code, String no) {
        return "{\"code\":\"1\",\"msg\":\"ok\",\"result\":{\"invoiceMain\":{\"invoiceCode\":\"" + code + "\",\"invoiceNo\":\"" + no
                + "\",\"status\":\"1\",\"invoiceType\":\"s\",\"amountWithTax\":\"10\"}}}";
    }

    /**
     * Wraps request data in the envelope the Ssdp endpoints read: an empty API_ATTRS and the data
     * under REQUEST_DATA.
     */
    private static String ssdp(String requestData) {
        return "{\"REQUEST\":{\"API_ATTRS\":{},\"REQUEST_DATA\":" + requestData + "}}";
    }

    /**
     * Returns the RESPONSE object of the reply, which holds RETURN_CODE and RETURN_DATA.
     */
    private JSONObject post(String path, String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        String body = rest.postForObject(path, new HttpEntity<>(json, headers), String.class);
        return JSON.parseObject(body).getJSONObject("RESPONSE");
    }

    /**
     * Calls a sqlOperation route with the console admin's token and parses the JSON reply.
     */
    private JSONObject sql(String route, String sql, String type) throws Exception {
        return JSON.parseObject(rest.exchange(sqlUri(route, sql, type), HttpMethod.GET, admin(), String.class).getBody());
    }

    /** A request holding the token header of the console admin's login. */
    private HttpEntity<?> admin() {
        // Logs in again on every call and copies the returned token into a token header.
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        String login = rest.postForObject("/devOps/login", new HttpEntity<>("{\"username\":\"admin\",\"password\":\"admin\"}", headers), String.class);
        headers.set("token", JSON.parseObject(login).getJSONObject("data").getString("token"));
        return new HttpEntity<>(headers);
    }

    /**
     * The SQL is URL-encoded into the sql parameter, and type is appended only when given.
     */
    private URI sqlUri(String route, String sql, String type) throws Exception {
        return new URI("http://localhost:" + port + "/sqlOperation/" + route + "?sql=" + URLEncoder.encode(sql, "UTF-8")
                + (type == null ? "" : "&type=" + type));
    }

    /**
     * Publishes to the default exchange with the queue name as routing key, so the message goes
     * straight to that queue; the eventType header names the kind of message.
     */
    private void send(String eventType, String body) {
        rabbitTemplate.send("", queue, MessageBuilder.withBody(body.getBytes(StandardCharsets.UTF_8))
                .setHeader("eventType", eventType).build());
    }

    private static JSONArray calls(String url) {
        return JSON.parseArray(new RestTemplate().getForObject(url, String.class));
    }

    /** The newest stub call whose JSON holds every text, waiting up to 20 s for it. */
    private static JSONObject await(String url, String... texts) {
        // Scans from the last call backwards, so the newest match wins when several calls contain
        // every text.
        Supplier<JSONObject> find = () -> {
            JSONArray calls = calls(url);
            for (int i = calls.size() - 1; i >= 0; i--) {
                String call = calls.getJSONObject(i).toJSONString();
                if (Arrays.stream(texts).allMatch(call::contains)) {
                    return calls.getJSONObject(i);
                }
            }
            return null;
        };
        // Up to 100 tries with a 200 ms sleep between them.
        for (int i = 0; i < 100; i++) {
            JSONObject call = find.get();
            if (call != null) {
                return call;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling; the loop still stops after its
                // 100 tries.
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("no call with " + String.join(", ", texts) + " at " + url);
    }
}
