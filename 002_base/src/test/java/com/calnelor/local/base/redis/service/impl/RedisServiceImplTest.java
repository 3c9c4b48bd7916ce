/*
 * Checks that keys collects matches through a SCAN cursor run inside a connection callback, with
 * the prefix turned into a glob and a batch count of at most 1000.
 */
package com.calnelor.local.base.redis.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Collections;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ScanOptions;

public class RedisServiceImplTest {

    @Test
    @SuppressWarnings("unchecked")
    public void keysScanInBoundedSteps() {
        RedisTemplate<String, Object> redisTemplate = mock(RedisTemplate.class);
        RedisConnection connection = mock(RedisConnection.class);
        Cursor<byte[]> cursor = mock(Cursor.class);
        // The cursor yields one key and then stops, so the result must hold exactly that key.
        when(cursor.hasNext()).thenReturn(true, false);
        when(cursor.next()).thenReturn("p:1".getBytes());
        ArgumentCaptor<ScanOptions> options = ArgumentCaptor.forClass(ScanOptions.class);
        when(connection.scan(options.capture())).thenReturn(cursor);
        // execute runs the given callback against the mock connection, so the service's own scan
        // code is exercised.
        when(redisTemplate.execute(any(RedisCallback.class)))
            .thenAnswer(invocation -> ((RedisCallback<?>) invocation.getArgument(0)).doInRedis(connection));

        assertEquals(Collections.singleton("p:1"), new RedisServiceImpl(redisTemplate).keys("p:"));
        // The prefix gets a trailing asterisk to match every key under it.
        assertEquals("p:*", options.getValue().getPattern());
        assertTrue("count " + options.getValue().getCount(), options.getValue().getCount() <= 1000);
    }
}
