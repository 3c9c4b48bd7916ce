/*
 * Checks that the error advice answers a duplicate-key failure with a failed result whose message
 * leaves out the SQL text carried by the exception.
 */
package com.calnelor.local.base.core;

import static org.junit.Assert.assertFalse;

import com.calnelor.local.base.util.XResult;

import org.junit.Test;
import org.springframework.dao.DuplicateKeyException;

public class XErrorAdviceTest {

    @Test
    public void duplicateKeyHidesDriverMessage() {
        XResult result = new XErrorAdvice().dataAccessException(new DuplicateKeyException(
            "Duplicate entry 'k' for key 'uk_keyword'; SQL [insert into T_API_LOG (keyword) values (?)]"));
        assertFalse(result.isOk());
        // The table name appears only inside the SQL part of the exception text, so its absence
        // shows that part was dropped.
        assertFalse(result.getMsg(), result.getMsg().contains("T_API_LOG"));
    }
}
