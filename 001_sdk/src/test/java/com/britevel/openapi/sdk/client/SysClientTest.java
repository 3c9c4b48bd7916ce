/*
 * Exercises SysClient end to end: each test builds an ApiCommonParameter with MD5 signing and a
 * DES message secret, posts it and checks the Result. The cases cover success, a rejected sign, a
 * missing field, an optional sign method, the token mode, failed encryption, a large RESTful reply
 * and connection reuse. Tests against the stub share one REST, DES_FIRST client, while the
 * local-server cases read a port chosen at start-up and record each caller's port.
 */
package com.britevel.openapi.sdk.client;

import com.britevel.openapi.sdk.common.CommonEnum;
import com.britevel.openapi.sdk.common.DesAbstract;
import com.britevel.openapi.sdk.entity.ApiCommonParameter;
import com.britevel.openapi.sdk.entity.Result;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Posts through SysClient to stubs/ssdp_gateway.py on its default port and secrets; the cases on the XML and
 * RESTFUL transports, which the stub does not serve, and on connection reuse, which it closes, use a server of their own.
 */
public class SysClientTest {

    /**
     * The payload every call sends; tests compare decrypted or echoed data against it.
     */
    private static final String DATA = "{\"invoiceNo\":\"00012345\",\"buyer\":\"华润\"}";
    /**
     * 26 characters long; failedEncryptionStopsTheCall swaps in a 15-character secret to make
     * encryption fail.
     */
    private static final String MSG_SECRET = "ssdp-msg-secret-0123456789";

    private static final String GATEWAY = "http://127.0.0.1:8801";
    private static final String SUCCESS = CommonEnum.CommonErrorEnum.SYSTEM_SUCCESS.code();
    /** A reply larger than the client's read buffer. */
    private static final String BIG = "[" + String.join(",", Collections.nCopies(500, DATA)) + "]";

    /**
     * JUnit makes a new test instance for each method, so each test gets its own client against
     * the stub's fixed port.
     */
    private final SysClient client = new SysClient(props("REST", "DES_FIRST", GATEWAY));

    private static Properties props(String model, String order, String url) {
        Properties props = new Properties();
        props.setProperty("model", model);
        props.setProperty("gateway", "SYS");
        props.setProperty("order", order);
        props.setProperty("method", "POST");
        // http.ip takes the whole base URL, scheme and port included, not only a host.
        props.setProperty("http.ip", url);
        return props;
    }

    /** Answers 200 with XML on /sys/ws, BIG on /sys/rf and a JSON RESPONSE elsewhere, keeping each caller's port. */
    private static HttpServer server(List<Integer> ports) throws IOException {
        // Port 0 lets the system pick a free port, which the tests read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Runs on the server's thread, hence the concurrent list passed in by the caller;
            // equal ports on two requests mean that one TCP connection served both.
            ports.add(exchange.getRemoteAddress().getPort());
            String path = exchange.getRequestURI().getPath();
            String body = path.startsWith("/sys/ws") ? "<Root><Body><RESPONSE><RETURN_CODE>" + SUCCESS + "</RETURN_CODE></RESPONSE></Body></Root>"
                    : path.startsWith("/sys/rf") ? BIG : "{\"RESPONSE\":{\"RETURN_CODE\":\"" + SUCCESS + "\"}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("RETURN_CODE", SUCCESS);
            // A fixed length lets the connection stay open for another request once close() ends
            // this exchange.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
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
        // This holds only because post leaves the DES-CBC ciphertext of DATA in the parameter's
        // requestDate.
        assertEquals(DATA, DesAbstract.desCbcDecrypt(parameter.getRequestDate(), MSG_SECRET));
    }

    @Test
    public void badSignIsRejectedByGateway() {
        // Signing with a secret other than the stub's makes the stub answer E0A00003 instead of
        // success.
        Result result = client.post(parameter("another-secret"));
        assertEquals("E0A00003", result.getReturnCode());
    }

    @Test
    public void missingApiIdStopsBeforePosting() {
        ApiCommonParameter parameter = parameter("ssdp-sign-secret");
        parameter.setApiID(null);
        // The check answers through the Result rather than by throwing, carrying the enum's own
        // code and message.
        Result result = client.post(parameter);
        assertEquals(CommonEnum.CommonErrorEnum.IN_PARM_ERROR_API_ID.code(), result.getReturnCode());
        assertEquals(CommonEnum.CommonErrorEnum.IN_PARM_ERROR_API_ID.msg(), result.getReturnDesc());
    }

    @Test
    public void signMethodIsOptional() {
        // A null secret and no sign method still pass, because generateMap leaves SIGN_METHOD out
        // and the secret counts as an empty string.
        ApiCommonParameter parameter = parameter(null);
        parameter.setSignMethod(null);
        assertEquals(SUCCESS, client.post(parameter).getReturnCode());
    }

    @Test
    public void communicationTokenCallWithoutUserTokenSendsItsData() {
        // The COMMNICATION_TOKEN mode with no user-token bean set must still send DATA and get it
        // back.
        Result result = new SysClient(props("COMMNICATION_TOKEN", "DES_FIRST", GATEWAY)).post(parameter("ssdp-sign-secret"));
        assertEquals(SUCCESS, result.getReturnCode());
        assertEquals(DATA, result.getReturnData());
    }

    @Test
    public void failedEncryptionStopsTheCall() {
        for (String model : new String[] {"REST", "XML"}) {
            ApiCommonParameter parameter = parameter("ssdp-sign-secret");
            // 15 characters; the call must throw IllegalStateException rather than return
            // normally.
            parameter.setMsgSecret("shorter-than-24");
            try {
                new SysClient(props(model, "DES_FIRST", GATEWAY)).post(parameter);
                fail(model + " call was sent although its data could not be encrypted");
            } catch (IllegalStateException expected) {
            }
        }
    }

    @Test
    public void restfulReplyBodyIsRead() throws Exception {
        HttpServer server = server(new CopyOnWriteArrayList<>());
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            // RESTFUL goes to the local server because the stub does not serve it; the BIG reply
            // must come back whole, showing that the body is read past one buffer.
            Result result = new SysClient(props("RESTFUL", "DES_FIRST", url)).post(parameter("ssdp-sign-secret"));
            assertEquals(SUCCESS, result.getReturnCode());
            assertEquals(BIG, result.getReturnData());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void callsShareOnePooledConnection() throws Exception {
        for (String model : new String[] {"REST", "XML"}) {
            List<Integer> ports = new CopyOnWriteArrayList<>();
            HttpServer server = server(ports);
            try {
                SysClient sysClient = new SysClient(props(model, "DES_FIRST", "http://127.0.0.1:" + server.getAddress().getPort()));
                assertEquals(SUCCESS, sysClient.post(parameter("ssdp-sign-secret")).getReturnCode());
                assertEquals(SUCCESS, sysClient.post(parameter("ssdp-sign-secret")).getReturnCode());
                // Two calls on one client must reuse the same connection; the model name labels
                // which transport failed.
                assertEquals(model, ports.get(0), ports.get(1));
            } finally {
                server.stop(0);
            }
        }
    }
}
