/*
 * Before step of auth result dispatch, typed on InvoiceAuthResult.
 */
package com.calnelor.local.crc.feedback.handler;

import com.calnelor.local.crc.feedback.domain.InvoiceAuthResult;

@FunctionalInterface
public interface AuthResultDispatchBeforeHandler extends XDispatchBeforeHandler<InvoiceAuthResult> {
}
