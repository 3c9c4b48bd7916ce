/*
 * Tests XResult as a JSON-object result: its ok and fail codes, building from an int code, an HTTP
 * error and a map, the timestamp it adds, and how data is read and moved.
 */
package com.calnelor.local.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class XResultTest {

    @Test
    public void okAndFailCodes() {
        assertTrue(XResult.ok().isOk());
        assertEquals("1", XResult.ok().getCode());
        assertFalse(XResult.fail("bad").isOk());
        assertEquals("-1", XResult.fail("bad").getCode());
        assertTrue(XResult.of(1, "int code").isOk());
        assertFalse(XResult.of(HttpClientErrorException.create(HttpStatus.NOT_FOUND, "Not Found", null, null, null)).isOk());
        // The stamp is a local date-time with milliseconds.
        assertTrue(XResult.ok().getString(XResult.STAMP).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}"));
    }

    @Test
    public void mapMessageBecomesMsgAndStampIsKept() {
        Map<String, Object> map = new HashMap<>();
        map.put("code", "1");
        // A message key is renamed to msg, and a stamp already in the map is kept rather than
        // replaced.
        map.put("message", "from map");
        map.put("stamp", "given");
        XResult xResult = XResult.of(map);
        assertEquals("from map", xResult.getMsg());
        assertFalse(xResult.containsKey("message"));
        assertEquals("given", xResult.getString(XResult.STAMP));
    }

    @Test
    public void dataFallsBackToResult() {
        XResult xResult = XResult.ok().fluentPut("result", new JSONObject().fluentPut("a", 1));
        assertEquals(1, xResult.getJSONData().getIntValue("a"));
        // With no data entry, getData falls back to the result entry.
        assertEquals(xResult.get("result"), xResult.getData());
        assertTrue(XResult.ok().getJSONData().isEmpty());
        // fluentSet with DATA renames the data key, so x is now read under moved.
        assertEquals("x", XResult.ok().setData("x").fluentSet(XResult.DATA, "moved").getString("moved"));
    }
}
