package com.calnelor.local.crc.openapi.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.config.GlobalConfig;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceAuthRequest;
import com.calnelor.local.crc.openapi.handler.AuthCheckHandler;

import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

public class InvoiceAuthServiceImplTest {

    /**
     * The handler's before step stops each call, so the chosen path is read without posting.
     */
    @Test
    public void twentyTwoCharacterNumberGoesToCustomsPaymentPath() {
        InvoiceAuthServiceImpl service = new InvoiceAuthServiceImpl();
        GlobalConfig globalConfig = new GlobalConfig();
        globalConfig.setCustomerNo("C1");
        ReflectionTestUtils.setField(service, "globalConfig", globalConfig);
        ReflectionTestUtils.setField(service, "invoiceAuthCheckPath", "/auth");
        ReflectionTestUtils.setField(service, "customsPaymentAuthPath", "/customs");
        XResult stop = XResult.fail("stopped");
        service.setOperateHandler(new AuthCheckHandler() {
            @Override
            public XResult beforeRequest(JSON original, InvoiceAuthRequest revision) {
                return stop;
            }

            @Override
            public XResult afterRequest(XResult xResult, JSON original, Object revision) {
                throw new AssertionError("after step of a stopped call");
            }
        });

        InvoiceAuthRequest customs = new InvoiceAuthRequest();
        customs.setInvoiceNo("1234567890123456789012");
        assertSame(stop, service.authCheck(customs));
        assertEquals("/customs", ReflectionTestUtils.getField(service, "uriPath"));
        assertEquals("1234567890123456789012", customs.getCustomsPaymentNo());
        assertEquals("ELAUTH", customs.getXcode());
        assertEquals("C1", customs.getCustomerNo());

        InvoiceAuthRequest invoice = new InvoiceAuthRequest();
        invoice.setInvoiceNo("123456789012345678901");
        service.authCheck(invoice);
        assertEquals("/auth", ReflectionTestUtils.getField(service, "uriPath"));
        assertNull(invoice.getCustomsPaymentNo());
    }
}
