/*
 * Parses a verifyResultBack body into an XResult envelope and passes it to handleVerifyResult
 * through the proxied self reference. That way the StatInvVerifyResult aspect wraps the permit
 * check and the dispatch, building one verify result stat entity per message from the envelope.
 */
package com.calnelor.local.crc.feedback.event.listener;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.aspect.StatInvAmount;
import com.calnelor.local.crc.commons.aspect.StatInvIdentity;
import com.calnelor.local.crc.commons.aspect.StatInvVerifyResult;
import com.calnelor.local.crc.feedback.FeedbackMessage;
import com.calnelor.local.crc.feedback.domain.InvoiceVerifyResult;
import com.calnelor.local.crc.feedback.event.FeedbackMessageEventListener;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchPermitHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

/**
 * Handles "verifyResultBack" messages: permit, then the VerifyResultEventHandler in force
 * (XVerifyExpirationHandler when local.redis.keyExpired.enabled=true) runs before, result, after.
 */
@Component
@FeedbackMessage("verifyResultBack")
public class VerifyResultEventListener implements FeedbackMessageEventListener {

  // self reference so that calls to handleVerifyResult go through the proxy
  @Autowired
  private VerifyResultEventListener verifyResultEventListener;

  /**
   * Decides from the raw envelope whether the result may be dispatched at all.
   */
  @Autowired
  private VerifyResultDispatchPermitHandler dispatchPermitHandler;

  /**
   * Does the dispatch once the permit check passes.
   */
  @Autowired
  private VerifyResultEventHandler verifyResultEventHandler;

  @Override
  public XResult onMessage(MessageHeaders headers, String body) {
    // The whole body becomes the envelope. A body fastjson cannot parse fails here, before the
    // aspect runs.
    XResult request = JSON.parseObject(body, XResult.class);
    // Calling this.handleVerifyResult would skip the proxy. The aspect would not run, and
    // StatInvVerifyResultAspect.get() would return null in the handlers.
    return verifyResultEventListener.handleVerifyResult(request);
  }

  /**
   * Each template indexes the first argument's result.invoiceMain entry. The stat row's
   * invoiceStatus is read from the field named status.
   */
  @StatInvVerifyResult(amount = @StatInvAmount(amountWithoutTax = "#{#p0[result][invoiceMain][amountWithoutTax]}",
      amountWithTax = "#{#p0[result][invoiceMain][amountWithTax]}", taxAmount = "#{#p0[result][invoiceMain][taxAmount]}"),
      identify = @StatInvIdentity(invoiceCode = "#{#p0[result][invoiceMain][invoiceCode]}",
          invoiceNo = "#{#p0[result][invoiceMain][invoiceNo]}", invoiceStatus = "#{#p0[result][invoiceMain][status]}",
          invoiceType = "#{#p0[result][invoiceMain][invoiceType]}"))
  public XResult handleVerifyResult(XResult request) {
    // When the permit is refused, the data is never converted or dispatched.
    if (dispatchPermitHandler.execute(request)) {
      // The envelope's data is bound to InvoiceVerifyResult, filling invoiceMain and
      // invoiceDetails.
      InvoiceVerifyResult verifyResult = request.getJSONData().toJavaObject(InvoiceVerifyResult.class);
      return verifyResultEventHandler.doDispatch(request, verifyResult);
    } else {
      // A refusal answers a failed result whose message is the fixed refusal text followed by the
      // envelope's own message.
      return XResult.fail("验真结果不允许下发 - " + request.getMsg());
    }
  }
}
