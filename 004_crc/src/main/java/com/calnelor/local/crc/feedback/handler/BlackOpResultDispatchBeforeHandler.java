/*
 * Before step of blacklist result dispatch, typed on XforceBlackOpResult.
 */
package com.calnelor.local.crc.feedback.handler;

import com.calnelor.local.crc.feedback.domain.XforceBlackOpResult;

@FunctionalInterface
public interface BlackOpResultDispatchBeforeHandler extends XDispatchBeforeHandler<XforceBlackOpResult> {
}
