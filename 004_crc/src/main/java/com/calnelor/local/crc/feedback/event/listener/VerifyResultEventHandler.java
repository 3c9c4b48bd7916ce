/*
 * Runs the verify-result dispatch chain: the before, result and after handlers, in that order,
 * with no permit stage. Callers pass both the raw request and an InvoiceVerifyResult they have
 * already built.
 */
package com.calnelor.local.crc.feedback.event.listener;

import com.calnelor.local.base.redis.expired.XRedisKeyExpiredConsts;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.feedback.domain.InvoiceVerifyResult;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchResultHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(prefix = XRedisKeyExpiredConsts.CONFIG_PREFIX, name = "enabled", havingValue = "false")
public class VerifyResultEventHandler {

	@Autowired
	private VerifyResultDispatchAfterHandler dispatchAfterHandler;

	@Autowired
	private VerifyResultDispatchBeforeHandler dispatchBeforeHandler;

	@Autowired
	private VerifyResultDispatchResultHandler dispatchResultHandler;

	/**
	 * The before handler's output feeds both later stages. The after handler receives the result
	 * handler's XResult rather than the original request.
	 */
	public XResult doDispatch(XResult request, InvoiceVerifyResult invoiceVerifyResult) {
		Object verifyResult = dispatchBeforeHandler.execute(request,invoiceVerifyResult);
		XResult xResult = dispatchResultHandler.execute(request,verifyResult);
		return dispatchAfterHandler.execute(xResult,verifyResult);
	}
}
