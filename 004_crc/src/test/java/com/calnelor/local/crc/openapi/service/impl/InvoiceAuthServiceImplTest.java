/*
 * Checks that InvoiceAuthServiceImpl.authCheck chooses its post path for each call and fills only
 * the request it was given. A 22-character invoice number is posted to the customs path and copied
 * into customsPaymentNo. The nested call with a 21-character number goes to the auth path and
 * keeps customsPaymentNo null. Both posts use the sendRequest overload without an org code.
 */
package com.calnelor.local.crc.openapi.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.config.GlobalConfig;
import com.calnelor.local.base.rest.service.ClientLoginService;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceAuthRequest;
import com.calnelor.local.crc.openapi.handler.AuthCheckHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

public class InvoiceAuthServiceImplTest {

    /**
     * The platform login client records each posted path; the first call's before step runs a
     * second call, as a concurrent request would, between choosing its path and posting.
     */
    @Test
    public void eachCallPostsToItsOwnPath() {
        // Dependencies are set by reflection, so no Spring context is started.
        InvoiceAuthServiceImpl service = new InvoiceAuthServiceImpl();
        GlobalConfig globalConfig = new GlobalConfig();
        globalConfig.setCustomerNo("C1");
        ReflectionTestUtils.setField(service, "globalConfig", globalConfig);
        ReflectionTestUtils.setField(service, "invoiceAuthCheckPath", "/auth");
        ReflectionTestUtils.setField(service, "customsPaymentAuthPath", "/customs");
        List<String> posted = new ArrayList<>();
        // Records each posted path; the org-code and GET overloads throw, so the test fails if
        // authCheck uses either.
        ReflectionTestUtils.setField(service, "clientLoginService", new ClientLoginService() {
            @Override
            public XResult sendRequest(String path, Object body) {
                posted.add(path);
                return XResult.ok();
            }

            @Override
            public XResult sendRequest(String orgCode, String path, Object body) {
                throw new AssertionError("posted with an org code");
            }

            @Override
            public XResult getRequest(String orgCode, String path, Object body) {
                throw new AssertionError("a get request");
            }
        });
        InvoiceAuthRequest invoice = new InvoiceAuthRequest();
        invoice.setInvoiceNo("123456789012345678901");
        service.setOperateHandler(new AuthCheckHandler() {
            @Override
            public XResult beforeRequest(JSON original, InvoiceAuthRequest revision) {
                // Re-enters authCheck with the 21-character invoice only while another request is
                // being handled; the identity check stops the nested call from nesting again.
                if (revision != invoice) {
                    service.authCheck(invoice);
                }
                return null;
            }

            @Override
            public XResult afterRequest(XResult xResult, JSON original, Object revision) {
                return xResult;
            }
        });

        InvoiceAuthRequest customs = new InvoiceAuthRequest();
        customs.setInvoiceNo("1234567890123456789012");
        service.authCheck(customs);
        // The order shows the nested call posted first. The outer call still posted to the customs
        // path it had chosen before the nesting.
        assertEquals(Arrays.asList("/auth", "/customs"), posted);
        assertEquals("1234567890123456789012", customs.getCustomsPaymentNo());
        // authCheck also stamps the xcode and the configured customer number on the request it
        // sends.
        assertEquals("ELAUTH", customs.getXcode());
        assertEquals("C1", customs.getCustomerNo());
        // The nested request gains no customs payment number, so the outer call's values do not
        // leak into it.
        assertNull(invoice.getCustomsPaymentNo());
    }
}
