/*
 * Drives the three feedback listeners through onMessage with a JSON body. It checks the order in
 * which their before, result and after handlers run, and what the listener returns when the
 * dispatch permit handler refuses. Each listener is assembled by hand with ReflectionTestUtils,
 * using the permit handler from a real dispatch config and lambdas that append to the calls list.
 * The result handler always returns the same sent object and the after handler passes it through,
 * so assertSame shows the listener returns what the chain produced.
 */
package com.calnelor.local.crc.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.feedback.config.AuthResultDispatchConfig;
import com.calnelor.local.crc.feedback.config.BlackOpResultDispatchConfig;
import com.calnelor.local.crc.feedback.config.VerifyResultDispatchConfig;
import com.calnelor.local.crc.feedback.event.FeedbackMessageEventListener;
import com.calnelor.local.crc.feedback.event.listener.AuthResultEventListener;
import com.calnelor.local.crc.feedback.event.listener.BlackOpResultEventListener;
import com.calnelor.local.crc.feedback.event.listener.VerifyResultEventHandler;
import com.calnelor.local.crc.feedback.event.listener.VerifyResultEventListener;
import com.calnelor.local.crc.feedback.filter.AuthResultMessageFilter;
import com.calnelor.local.crc.feedback.filter.VerifyResultMessageFilter;
import com.calnelor.local.crc.feedback.handler.AuthResultDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.AuthResultDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.AuthResultDispatchResultHandler;
import com.calnelor.local.crc.feedback.handler.BlackOpResultDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.BlackOpResultDispatchResultHandler;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchResultHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.messaging.MessageHeaders;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The listeners with the default permit handlers of the dispatch configs and tiny recording
 * before/result/after handlers.
 */
public class FeedbackListenerTest {

    /**
     * Ordered trace of handler calls; tests clear it between cases because the recorders keep
     * appending across onMessage calls.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * The one object every recording result handler returns, so a test can check that the
     * listener's return value is exactly the chain's output.
     */
    private final XResult sent = XResult.ok("sent");

    /**
     * Headers built from a null map; these tests put no values of their own in them.
     */
    private static final MessageHeaders HEADERS = new MessageHeaders(null);

    /**
     * The second argument is what the before handler returned, which is why the traces show
     * result:N1 or result:C1 rather than the request.
     */
    private XResult result(XResult request, Object data) {
        calls.add("result:" + data);
        return sent;
    }

    /**
     * Returns its input unchanged, so after a successful dispatch the listener ends up returning
     * sent.
     */
    private XResult after(XResult xResult, Object data) {
        calls.add("after");
        return xResult;
    }

    /**
     * Builds a message body: an XResult with the given code and message plus a result field
     * holding data, serialised to JSON.
     */
    private static String body(String code, String msg, Object data) {
        return XResult.of(code, msg).fluentPut("result", data).toJSONString();
    }

    @Test
    public void authResultRunsPermitBeforeResultAfterOrRefuses() {
        AuthResultDispatchConfig config = new AuthResultDispatchConfig();
        AuthResultMessageFilter filter = new AuthResultMessageFilter();
        // The permit handler comes from this config; a failing code still passes when its message
        // contains this permitMsgs text, as the second case shows.
        ReflectionTestUtils.setField(filter, "permitMsgs", "已认证");
        ReflectionTestUtils.setField(config, "messageFilter", filter);
        AuthResultEventListener listener = new AuthResultEventListener();
        ReflectionTestUtils.setField(listener, "authResultEventListener", listener);
        ReflectionTestUtils.setField(listener, "dispatchPermitHandler", config.authResultDispatchPermitHandler());
        ReflectionTestUtils.setField(listener, "dispatchResultHandler", (AuthResultDispatchResultHandler) this::result);
        ReflectionTestUtils.setField(listener, "dispatchAfterHandler", (AuthResultDispatchAfterHandler) this::after);
        // Records the message and hands invoiceNo onward, where it becomes the data argument of
        // the result handler.
        ReflectionTestUtils.setField(listener, "dispatchBeforeHandler", (AuthResultDispatchBeforeHandler) (request, result) -> {
            calls.add("before:" + result.getMessage());
            return result.getString("invoiceNo");
        });

        // Code 1 passes the permit check and the trace shows before, result with N1, then after.
        assertSame(sent, listener.onMessage(HEADERS, body("1", "ok", new JSONObject().fluentPut("invoiceNo", "N1"))));
        assertEquals("[before:ok, result:N1, after]", calls.toString());

        calls.clear();
        // Code -1 still passes here because its message contains the permitted text.
        assertTrue(listener.onMessage(HEADERS, body("-1", "发票已认证", new JSONObject().fluentPut("invoiceNo", "N2"))).isOk());
        assertEquals("[before:发票已认证, result:N2, after]", calls.toString());

        calls.clear();
        // A -1 result whose message lacks the permitted text is refused: the listener returns a
        // failing XResult whose msg is a fixed prefix, " - " and the original message, and no
        // handler runs.
        XResult refused = listener.onMessage(HEADERS, body("-1", "发票不存在", new JSONObject()));
        assertEquals("认证结果不允许下发 - 发票不存在", refused.getMsg());
        assertFalse(refused.isOk());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void verifyResultGoesThroughEventHandlerOrRefuses() {
        VerifyResultDispatchConfig config = new VerifyResultDispatchConfig();
        VerifyResultMessageFilter filter = new VerifyResultMessageFilter();
        // With permitMsgs empty, the -1 message further down is refused.
        ReflectionTestUtils.setField(filter, "permitMsgs", "");
        ReflectionTestUtils.setField(config, "messageFilter", filter);
        // The verify listener does not hold the before, result and after handlers itself; it
        // reaches them through this VerifyResultEventHandler, set on its verifyResultEventHandler
        // field.
        VerifyResultEventHandler handler = new VerifyResultEventHandler();
        ReflectionTestUtils.setField(handler, "dispatchResultHandler", (VerifyResultDispatchResultHandler) this::result);
        ReflectionTestUtils.setField(handler, "dispatchAfterHandler", (VerifyResultDispatchAfterHandler) this::after);
        // The before handler receives a typed result: the JSON result field has become an object
        // with invoiceMain and a list of invoiceDetails. It reads the number and first tax rate
        // and passes the invoice code on.
        ReflectionTestUtils.setField(handler, "dispatchBeforeHandler", (VerifyResultDispatchBeforeHandler) (request, result) -> {
            calls.add("before:" + result.getInvoiceMain().getInvoiceNo() + "/" + result.getInvoiceDetails().get(0).getTaxRate());
            return result.getInvoiceMain().getInvoiceCode();
        });
        VerifyResultEventListener listener = new VerifyResultEventListener();
        ReflectionTestUtils.setField(listener, "verifyResultEventListener", listener);
        ReflectionTestUtils.setField(listener, "dispatchPermitHandler", config.verifyResultDispatchPermitHandler());
        ReflectionTestUtils.setField(listener, "verifyResultEventHandler", handler);

        JSONObject data = new JSONObject()
                .fluentPut("invoiceMain", new JSONObject().fluentPut("invoiceCode", "C1").fluentPut("invoiceNo", "N1"))
                .fluentPut("invoiceDetails", new JSONArray().fluentAdd(new JSONObject().fluentPut("taxRate", "0.13")));
        assertSame(sent, listener.onMessage(HEADERS, body("1", "ok", data)));
        assertEquals("[before:N1/0.13, result:C1, after]", calls.toString());

        calls.clear();
        // The refusal uses the verify prefix, and the empty trace shows that the handler object
        // was never reached.
        XResult refused = listener.onMessage(HEADERS, body("-1", "查无此票", data));
        assertEquals("验真结果不允许下发 - 查无此票", refused.getMsg());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void blackOpResultDispatchesOnlyTheBlacklist() {
        BlackOpResultDispatchConfig config = new BlackOpResultDispatchConfig();
        FeedbackMessageEventListener listener = new BlackOpResultEventListener();
        // Both the permit and before handlers here come from the config; only result and after are
        // recorders.
        ReflectionTestUtils.setField(listener, "dispatchPermitHandler", config.blackOpResultDispatchPermitHandler());
        ReflectionTestUtils.setField(listener, "dispatchBeforeHandler", config.blackOpResultDispatchBeforeHandler());
        ReflectionTestUtils.setField(listener, "dispatchResultHandler", (BlackOpResultDispatchResultHandler) this::result);
        ReflectionTestUtils.setField(listener, "dispatchAfterHandler", (BlackOpResultDispatchAfterHandler) this::after);

        // A -1 code with a blacklist array and an extra field. The trace result:["S1"] shows that
        // the config's handlers let it through and pass on only the blacklist array, dropping the
        // other field.
        String body = XResult.of("-1", "x").fluentPut("blacklist", new JSONArray().fluentAdd("S1"))
                .fluentPut("other", "y").toJSONString();
        assertSame(sent, listener.onMessage(HEADERS, body));
        assertEquals("[result:[\"S1\"], after]", calls.toString());
    }
}
