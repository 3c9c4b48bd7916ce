/*
 * Tests how ExampleWrapper turns a map of request parameters into a MyBatis-Plus query segment for
 * ApiLogEntity. Keys are property names mapped to their columns, and the form of each value picks
 * the condition, ordering or grouping; bound values come out numbered MPGENVAL1 upward in map
 * order.
 */
package com.calnelor.local.base.mybatis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baomidou.mybatisplus.core.MybatisConfiguration;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.calnelor.local.base.logging.domain.ApiLogEntity;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.ibatis.builder.MapperBuilderAssistant;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExampleWrapperTest {

    @BeforeClass
    public static void initTableInfo() {
        // Column metadata must be registered before the wrapper can map property names such as
        // traceId to columns such as trace_id.
        TableInfoHelper.initTableInfo(new MapperBuilderAssistant(new MybatisConfiguration(), ""), ApiLogEntity.class);
    }

    /**
     * Takes alternating keys and values; the LinkedHashMap keeps their order, which fixes the
     * parameter numbering the tests assert.
     */
    private static ExampleWrapper<ApiLogEntity> wrap(String... keyValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return new ExampleWrapper<>(ApiLogEntity.class, params);
    }

    @Test
    public void likeAndEquals() {
        // A leading or trailing percent sign gives LIKE with the value as given, a plain value
        // gives equals, and an unknown key or a blank value adds no condition.
        ExampleWrapper<ApiLogEntity> wrapper = wrap("keyword", "%ab%", "signature", "%cd", "traceId", "ef%",
            "statusCode", "200", "unknown", "x", "request", " ");
        assertEquals("(keyword LIKE #{ew.paramNameValuePairs.MPGENVAL1} AND signature LIKE #{ew.paramNameValuePairs.MPGENVAL2}"
            + " AND trace_id LIKE #{ew.paramNameValuePairs.MPGENVAL3} AND status_code = #{ew.paramNameValuePairs.MPGENVAL4})",
            wrapper.getSqlSegment());
        assertEquals("%ab%", wrapper.getParamNameValuePairs().get("MPGENVAL1"));
        assertEquals("%cd", wrapper.getParamNameValuePairs().get("MPGENVAL2"));
        assertEquals("ef%", wrapper.getParamNameValuePairs().get("MPGENVAL3"));
        assertEquals("200", wrapper.getParamNameValuePairs().get("MPGENVAL4"));
    }

    @Test
    public void betweenOrderAndGroup() {
        // Here '>' orders descending and '<' ascending; '~' splits a BETWEEN whose ends become
        // dates, the date-only end as midnight; '@' groups by and selects the column, and with
        // nothing left adds no condition.
        ExampleWrapper<ApiLogEntity> wrapper = wrap("startTime", ">2024-01-01 00:00:00~2024-01-31",
            "statusCode", "@<", "keyword", "<k");
        String sql = wrapper.getSqlSegment();
        assertTrue(sql, sql.startsWith("(start_time BETWEEN #{ew.paramNameValuePairs.MPGENVAL1} AND #{ew.paramNameValuePairs.MPGENVAL2}"
            + " AND keyword = #{ew.paramNameValuePairs.MPGENVAL3})"));
        assertTrue(sql, sql.contains("GROUP BY status_code"));
        assertTrue(sql, sql.contains("ORDER BY start_time DESC,status_code ASC,keyword ASC"));
        assertEquals(LocalDateTime.of(2024, 1, 1, 0, 0), wrapper.getParamNameValuePairs().get("MPGENVAL1"));
        assertEquals(LocalDateTime.of(2024, 1, 31, 0, 0), wrapper.getParamNameValuePairs().get("MPGENVAL2"));
        assertEquals("status_code", wrapper.getSqlSelect());
    }
}
