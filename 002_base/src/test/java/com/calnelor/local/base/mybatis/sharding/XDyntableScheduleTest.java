/*
 * Checks the disposal run of the dynamic-table schedule against a mocked strategy and manager. On
 * the first day of a period, with one backup kept, the only table dropped is a suffixed shard of
 * T_API_LOG older than the kept ones; the current shard, the kept previous shard and another
 * table's shards all stay.
 */
package com.calnelor.local.base.mybatis.sharding;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.calnelor.local.base.util.SpringUtils;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.test.util.ReflectionTestUtils;

public class XDyntableScheduleTest {

    @Test
    public void firstDayDropsOnlyOldShardsOfTheTable() {
        // Placeholders resolve to themselves, so no Spring context is needed.
        SpringUtils.getInstance().setEmbeddedValueResolver(value -> value);
        XDyntableStrategy strategy = mock(XDyntableStrategy.class);
        when(strategy.isFirstDay()).thenReturn(true);
        when(strategy.obtain()).thenReturn("202401");
        when(strategy.prev(1)).thenReturn("202312");
        XDyntableHandler handler = mock(XDyntableHandler.class);
        when(handler.getStrategy()).thenReturn(strategy);
        // One backup means the shard just before the current one, 202312, is kept.
        when(handler.getBackups()).thenReturn("1");
        XDyntableMaps maps = new XDyntableMaps();
        maps.put("T_API_LOG", handler);
        ConcurrentMap<String, String> tableNames = new ConcurrentHashMap<>();
        // t_api_log_detail_202311 has an old suffix but belongs to a different table name, so it
        // must survive.
        for (String name : new String[] {"t_api_log_202401", "t_api_log_202312", "t_api_log_202311",
            "t_api_log_detail", "t_api_log_detail_202311"}) {
            tableNames.put(name, name);
        }
        XDyntableManager manager = mock(XDyntableManager.class);
        when(manager.getTableNames()).thenReturn(tableNames);
        XDyntableSchedule schedule = new XDyntableSchedule();
        ReflectionTestUtils.setField(schedule, "xDyntableManager", manager);
        ReflectionTestUtils.setField(schedule, "xDyntableMaps", maps);

        schedule.doDispose();

        ArgumentCaptor<String> dropped = ArgumentCaptor.forClass(String.class);
        // atLeastOnce together with the single-element list asserted below means exactly one drop
        // happened.
        verify(manager, atLeastOnce()).doDropTable(dropped.capture());
        assertEquals(Collections.singletonList("t_api_log_202311"), dropped.getAllValues());
    }
}
