package com.calnelor.local.crc.feedback.domain;

import lombok.Data;

/**
 * A blacklist operation result; only its blacklist part is dispatched.
 */
@Data
public class XforceBlackOpResult {

    private Object blacklist;
}
