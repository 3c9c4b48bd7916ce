/*
 * Boots the ssdp module for tests and imports the base beans it depends on: error advice, retry
 * aspect, scheduling, SQL script init and MyBatis config. It also adds routes for the envelope
 * tests. HarnessController has two POST routes that take @SsdpParam bodies. "items" fails on an
 * empty list and echoes the request data from SsdpContext. "wrapped" has no failure settings and
 * depends on WrappingConverter, which is paired with it by the shared @Ssdp name "wrapped".
 */
package com.calnelor.local.ssdp;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.boot.XSpringApplicationAware;
import com.calnelor.local.base.core.XErrorAdvice;
import com.calnelor.local.base.mybatis.MybatisCoreConfig;
import com.calnelor.local.base.mybatis.XSqlScriptInitializer;
import com.calnelor.local.base.retry.XRetryAspect;
import com.calnelor.local.base.scheduling.XSchedulingConfig;
import com.calnelor.local.base.scheduling.XSchedulingRegistrar;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.ssdp.servlet.Ssdp;
import com.calnelor.local.ssdp.servlet.SsdpParam;
import com.calnelor.local.ssdp.servlet.SsdpRequestConverter;

import java.util.List;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Test context: this module plus the base parts it runs on, and a harness route for the envelope.
 */
@SpringBootApplication
@Import({XSpringApplicationAware.class, XErrorAdvice.class, XRetryAspect.class, XSchedulingRegistrar.class,
        XSchedulingConfig.class, XSqlScriptInitializer.class, MybatisCoreConfig.class})
public class SsdpTestApplication {

    // Being nested and static, this controller is registered by the application's component scan.
    @RestController
    public static class HarnessController {

        /**
         * The failure code and description are resolved from the harness.failureCode and
         * harness.failureDesc properties.
         */
        @PostMapping("/harness/items")
        @Ssdp(name = "items", failureCode = "${harness.failureCode}", failureDesc = "${harness.failureDesc}")
        public XResult items(@SsdpParam @RequestBody List<JSONObject> items) {
            // An empty list fails with msg "empty"; otherwise the items become the data.
            XResult xResult = items.isEmpty() ? XResult.fail("empty") : XResult.ok("ok", items);
            // Adding the context's request data lets the tests check what the envelope handling
            // captured for this call.
            return xResult.fluentPut("requestData", SsdpContext.current().getRequestData());
        }

        @PostMapping("/harness/wrapped")
        @Ssdp(name = "wrapped")
        public XResult wrapped(@SsdpParam @RequestBody JSONObject item) {
            return XResult.ok("ok", item);
        }
    }

    /** Wraps a plain body of the "wrapped" route into the SSDP request envelope. */
    @Component
    @Ssdp(name = "wrapped")
    public static class WrappingConverter implements SsdpRequestConverter {

        @Override
        public Object convert(Object requestBody) {
            return new JSONObject().fluentPut("REQUEST", new JSONObject().fluentPut("REQUEST_DATA", requestBody));
        }
    }
}
