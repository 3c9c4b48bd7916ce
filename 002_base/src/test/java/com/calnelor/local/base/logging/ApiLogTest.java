/*
 * Tests the API-log aspect and the repush endpoint with mocked services. The first test runs a
 * real method through an AspectJ proxy carrying the aspect and checks that a store expression with
 * no usable value neither breaks the call nor hands anything to the async service. The second
 * gives the controller a service whose invokeProxy just runs the supplier it receives, so the
 * controller's answer is exactly what repushById returned.
 */
package com.calnelor.local.base.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verifyZeroInteractions;
import static org.mockito.Mockito.when;

import com.calnelor.local.base.core.XAsyncService;
import com.calnelor.local.base.logging.service.ApiLogService;
import com.calnelor.local.base.logging.servlet.ApiLogController;
import com.calnelor.local.base.util.XResult;

import java.util.function.Supplier;

import org.junit.Test;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;
import org.springframework.test.util.ReflectionTestUtils;

public class ApiLogTest {

    public static class Remote {
        /**
         * The first test calls echo with null, so this expression cannot give a true or false
         * value.
         */
        @ApiLog(store = "#{#p0.isEmpty()}")
        public String echo(String text) {
            return "echo";
        }
    }

    private final ApiLogService apiLogService = mock(ApiLogService.class);

    @Test
    public void storeExpressionWithoutValueKeepsResultAndSkipsLog() {
        XAsyncService xAsyncService = mock(XAsyncService.class);
        ApiLogAspect aspect = new ApiLogAspect();
        ReflectionTestUtils.setField(aspect, "apiLogService", apiLogService);
        ReflectionTestUtils.setField(aspect, "xAsyncService", xAsyncService);
        AspectJProxyFactory factory = new AspectJProxyFactory(new Remote());
        // A class-based proxy is needed because Remote implements no interface.
        factory.setProxyTargetClass(true);
        factory.addAspect(aspect);
        Remote proxy = factory.getProxy();
        assertEquals("echo", proxy.echo(null));
        // No async call means no log was stored, while the method result still came back
        // unchanged.
        verifyZeroInteractions(xAsyncService);
    }

    @Test
    public void failedRepushIsAnsweredAsFailure() {
        // Running the supplier directly means the controller's result comes straight from
        // repushById.
        when(apiLogService.invokeProxy(anyString(), any()))
            .thenAnswer(invocation -> ((Supplier<?>) invocation.getArgument(1)).get());
        when(apiLogService.repushById(7L)).thenReturn(XResult.fail("ApiLog not found."));
        ApiLogController controller = new ApiLogController();
        ReflectionTestUtils.setField(controller, "apiLogService", apiLogService);
        XResult result = controller.repushById("202401", 7L);
        assertFalse(result.isOk());
        assertEquals("ApiLog not found.", result.getMsg());
    }
}
