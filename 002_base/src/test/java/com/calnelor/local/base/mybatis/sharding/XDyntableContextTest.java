/*
 * Checks that table-name entries set by XDyntableProxy.invokeProxy on one thread are seen inside
 * its supplier but never reach the context of the thread that started it.
 */
package com.calnelor.local.base.mybatis.sharding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baomidou.mybatisplus.core.MybatisConfiguration;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.calnelor.local.base.logging.domain.ApiLogEntity;

import java.util.Map;

import org.apache.ibatis.builder.MapperBuilderAssistant;
import org.junit.Test;

public class XDyntableContextTest {

    @Test
    public void childThreadEntriesLeaveParentUntouched() throws InterruptedException {
        TableInfoHelper.initTableInfo(new MapperBuilderAssistant(new MybatisConfiguration(), ""), ApiLogEntity.class);
        Map<String, String> parent = XDyntableContext.getInstance().get();
        String[] seenInChild = new String[1];
        Thread child = new Thread(() -> XDyntableProxy.invokeProxy(ApiLogEntity.class, "",
            () -> seenInChild[0] = XDyntableContext.getInstance().get().get("T_API_LOG")));
        try {
            child.start();
            child.join();
            assertEquals("", seenInChild[0]);
            assertTrue(parent.toString(), XDyntableContext.getInstance().get().isEmpty());
        } finally {
            // Clears this thread's context so later tests on the same thread start from an empty
            // map.
            XDyntableContext.getInstance().remove();
        }
    }
}
