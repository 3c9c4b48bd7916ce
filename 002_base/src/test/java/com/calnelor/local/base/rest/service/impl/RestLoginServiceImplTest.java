/*
 * Each test binds one RestTemplate to a mock server, wires it into an OpenApiClient shared by both
 * login services, and queues the exact requests it expects in order; server.verify fails when an
 * expected request was never made. Tokens are JWTs whose payload holds only a subject and an exp a
 * set number of seconds from now, which is what the services read to decide between reuse and a
 * new login. Covered are reuse, a GET with token header and query, URL-safe payload decoding,
 * refresh near expiry and a refused login.
 */
package com.calnelor.local.base.rest.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.calnelor.local.base.json.JJwtUtils;
import com.calnelor.local.base.rest.OpenApiClient;
import com.calnelor.local.base.rest.OpenApiConfig;
import com.calnelor.local.base.rest.client.XTokenValidateException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.client.ExpectedCount;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

/**
 * Token cache of the client and normal logins; MockRestServiceServer answers in place of the
 * platform.
 */
public class RestLoginServiceImplTest {

    private static final String BASE = "http://platform.test";

    private MockRestServiceServer server;
    private ClientLoginServiceImpl client;
    private NormalLoginServiceImpl normal;

    /**
     * Sets exp to now plus secondsLeft in epoch seconds, so 3600 gives a token valid for an hour;
     * parts use URL-safe Base64 without padding, as JWTs do.
     */
    private static String jwt(long secondsLeft) {
        long exp = System.currentTimeMillis() / 1000 + secondsLeft;
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
            + encoder.encodeToString(("{\"sub\":\"c\",\"exp\":" + exp + "}").getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    /**
     * Wraps data in the success envelope, where code 1 means success.
     */
    private static String ok(String data) {
        return "{\"code\":\"1\",\"msg\":\"ok\",\"data\":" + data + "}";
    }

    @Before
    public void setUp() {
        RestTemplate restTemplate = new RestTemplate();
        server = MockRestServiceServer.bindTo(restTemplate).build();
        OpenApiClient openApiClient = new OpenApiClient();
        ReflectionTestUtils.setField(openApiClient, "restTemplate", restTemplate);
        OpenApiConfig config = new OpenApiConfig();
        config.setBaseUrl(BASE);
        config.getClient().setClientId("cid");
        config.getClient().setSecret("sec");
        config.getClient().setUrl("/login/client");
        OpenApiConfig.NormalTokenConfig user = new OpenApiConfig.NormalTokenConfig();
        user.setUsername("u");
        user.setPassword("p");
        user.setUrl("/login/normal");
        // Registered under default; the tests ask for a null and an empty name and still get this
        // login.
        config.getNormal().put("default", user);
        client = new ClientLoginServiceImpl();
        normal = new NormalLoginServiceImpl();
        // Fields are set directly, so both services share the same client and config.
        for (RestLoginServiceImpl service : new RestLoginServiceImpl[] {client, normal}) {
            service.openApiClient = openApiClient;
            service.openApiConfig = config;
        }
    }

    @Test
    public void tokenIsReusedWhileValid() {
        String token = jwt(3600);
        // Once for the login and twice for the business call proves the second request reuses the
        // cached token.
        server.expect(ExpectedCount.once(), requestTo(BASE + "/login/client"))
            .andExpect(content().json("{\"clientId\":\"cid\",\"secret\":\"sec\"}"))
            .andRespond(withSuccess(ok("\"" + token + "\""), MediaType.APPLICATION_JSON));
        server.expect(ExpectedCount.twice(), requestTo(BASE + "/biz/path"))
            .andExpect(header("x-app-token", token))
            .andRespond(withSuccess(ok("{\"n\":1}"), MediaType.APPLICATION_JSON));
        assertEquals(1, client.sendRequest("/biz/path", "{}").getJSONData().getIntValue("n"));
        assertEquals(1, client.sendRequest("/biz/path", "{}").getJSONData().getIntValue("n"));
        server.verify();
    }

    @Test
    public void getSendsTokenAndParams() {
        String token = jwt(3600);
        server.expect(requestTo(BASE + "/login/client"))
            .andRespond(withSuccess(ok("\"" + token + "\""), MediaType.APPLICATION_JSON));
        server.expect(requestTo(BASE + "/biz/query?a=1"))
            .andExpect(method(HttpMethod.GET))
            .andExpect(header("x-app-token", token))
            .andRespond(withSuccess(ok("{\"n\":2}"), MediaType.APPLICATION_JSON));
        // The map becomes the query string a=1 on a GET request.
        assertEquals(2, client.getRequest(null, "/biz/query", Collections.singletonMap("a", "1")).getJSONData().getIntValue("n"));
        server.verify();
    }

    @Test
    public void urlSafePayloadIsDecoded() {
        // "??>>" encodes to "_" and "-", where the URL-safe alphabet differs from the plain one.
        String payload = Base64.getUrlEncoder().withoutPadding()
            .encodeToString("{\"sub\":\"??>>\",\"exp\":1}".getBytes(StandardCharsets.UTF_8));
        // parseClaims must decode with the URL-safe alphabet, or the subject would not come back
        // as given.
        assertEquals("??>>", JJwtUtils.parseClaims("e30." + payload + ".sig").getSubject());
    }

    @Test
    public void tokenNearExpiryIsRefreshed() {
        // Thirty seconds left counts as near expiry, so the next request logs in again; an hour
        // left does not.
        String stale = jwt(30);
        String fresh = jwt(3600);
        server.expect(requestTo(BASE + "/login/normal"))
            .andExpect(content().json("{\"username\":\"u\",\"password\":\"p\"}"))
            .andRespond(withSuccess(ok("{\"xforce-saas-token\":\"" + stale + "\"}"), MediaType.APPLICATION_JSON));
        server.expect(requestTo(BASE + "/login/normal"))
            .andRespond(withSuccess(ok("{\"xforce-saas-token\":\"" + fresh + "\"}"), MediaType.APPLICATION_JSON));
        // The first call logs in and caches the stale token, the second finds it too close to
        // expiry and logs in again, and the third reuses the fresh one, so exactly two logins
        // happen.
        assertEquals(stale, normal.getAccessToken(null).getData());
        assertEquals(fresh, normal.getAccessToken("").getData());
        assertEquals(fresh, normal.getAccessToken(null).getData());
        server.verify();
    }

    @Test
    public void refusedLoginThrows() {
        server.expect(requestTo(BASE + "/login/client"))
            .andRespond(withSuccess("{\"code\":\"-1\",\"msg\":\"wrong secret\"}", MediaType.APPLICATION_JSON));
        try {
            client.getAccessToken(null);
            fail();
        } catch (XTokenValidateException e) {
            assertEquals("[x-app-token]wrong secret", e.getMessage());
        }
    }
}
