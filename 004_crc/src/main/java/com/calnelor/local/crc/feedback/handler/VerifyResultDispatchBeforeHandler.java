/*
 * Before step of verify result dispatch, typed on InvoiceVerifyResult.
 */
package com.calnelor.local.crc.feedback.handler;

import com.calnelor.local.crc.feedback.domain.InvoiceVerifyResult;

@FunctionalInterface
public interface VerifyResultDispatchBeforeHandler extends XDispatchBeforeHandler<InvoiceVerifyResult> {
}
