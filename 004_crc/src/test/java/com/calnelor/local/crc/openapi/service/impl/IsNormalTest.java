/*
 * Checks that JobServiceImpl.isNormal and InvoiceAutoAuthServiceImpl.isNormal give the same
 * verdicts. A 10-character code is judged by its eighth character, a 12-character code by its
 * ending, and null, empty and 11-character codes are rejected. The two differ only for a
 * 12-character code ending in 12, which only the job accepts.
 */
package com.calnelor.local.crc.openapi.service.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IsNormalTest {

    @Test
    public void tenCharacterCodesByEighthCharacterAndTwelveByEnding() {
        JobServiceImpl job = new JobServiceImpl();
        InvoiceAutoAuthServiceImpl autoAuth = new InvoiceAutoAuthServiceImpl();
        for (String code : new String[] {"0000000100", "0000000500", "000000000013"}) {
            assertTrue(code, job.isNormal(code));
            assertTrue(code, autoAuth.isNormal(code));
        }
        for (String code : new String[] {null, "", "0000000200", "000000000011", "00000001000"}) {
            assertFalse(code, job.isNormal(code));
            assertFalse(code, autoAuth.isNormal(code));
        }
        // only the job takes a 12-character code ending in 12
        assertTrue(job.isNormal("000000000012"));
        assertFalse(autoAuth.isNormal("000000000012"));
    }
}
