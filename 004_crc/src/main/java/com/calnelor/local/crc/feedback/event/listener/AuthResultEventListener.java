/*
 * Handles "authResultBack" feedback: it parses the JSON body into an XResult and runs it through a
 * permit, before, result and after handler chain. Before that chain, it can first hand the request
 * to the auto-auth service. The work runs in handleAuthResult, reached through the injected self
 * reference so the statistics annotation on that method can take effect. If the permit check
 * fails, a failed XResult is returned carrying the request's message.
 */
package com.calnelor.local.crc.feedback.event.listener;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.aspect.StatInvAmount;
import com.calnelor.local.crc.commons.aspect.StatInvAuthResult;
import com.calnelor.local.crc.commons.aspect.StatInvIdentity;
import com.calnelor.local.crc.feedback.FeedbackMessage;
import com.calnelor.local.crc.feedback.domain.InvoiceAuthResult;
import com.calnelor.local.crc.feedback.event.FeedbackMessageEventListener;
import com.calnelor.local.crc.feedback.handler.AuthResultDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.AuthResultDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.AuthResultDispatchPermitHandler;
import com.calnelor.local.crc.feedback.handler.AuthResultDispatchResultHandler;
import com.calnelor.local.crc.openapi.service.InvoiceAutoAuthService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

@Component
@FeedbackMessage("authResultBack")
public class AuthResultEventListener implements FeedbackMessageEventListener {

  private static final Logger log = LoggerFactory.getLogger(AuthResultEventListener.class);

  // self reference so that calls to handleAuthResult go through the proxy
  @Autowired
  private AuthResultEventListener authResultEventListener;

  @Autowired
  private AuthResultDispatchAfterHandler dispatchAfterHandler;

  @Autowired
  private AuthResultDispatchBeforeHandler dispatchBeforeHandler;

  @Autowired
  private AuthResultDispatchPermitHandler dispatchPermitHandler;

  @Autowired
  private AuthResultDispatchResultHandler dispatchResultHandler;

  @Autowired
  private InvoiceAutoAuthService invoiceAutoAuthService;

  /**
   * Defaults to null when the property is absent, so the blank check in handleAuthResult then
   * skips the auto-auth step.
   */
  @Value("${openapi.auto.auth.request:#{null}}")
  private String autoAuthRequest;

  @Override
  public XResult onMessage(MessageHeaders headers, String body) {
    XResult request = JSON.parseObject(body ,XResult.class);
    return authResultEventListener.handleAuthResult(request);
  }

  /**
   * Each SpEL path reads a field from the "result" entry of the first argument, such as
   * #p0[result][invoiceNo] for the invoice number.
   */
  @StatInvAuthResult(purchaserTaxNo="#{#p0[result][purchaserTaxNo]}",sellerTaxNo = "#{#p0[result][sellerTaxNo]}",effectiveTaxAmount="#{#p0[result][effectiveTaxAmount]}",
    taxPeriod = "#{#p0[result][authTaxPeriod]}",authStatus = "#{#p0[result][authStatus]}",
    amount = @StatInvAmount(amountWithoutTax ="#{#p0[result][amountWithoutTax]}" ,amountWithTax = "#{#p0[result][amountWithTax]}",
    taxAmount = "#{#p0[result][taxAmount]}"), identify = @StatInvIdentity(invoiceCode = "#{#p0[result][invoiceCode]}", invoiceNo ="#{#p0[result][invoiceNo]}", invoiceStatus = "#{#p0[result][status]}",invoiceType = "#{#p0[result][invoiceType]}")
  )
  public XResult handleAuthResult(XResult request) {
    // Runs before the permit check, so auto-auth processing happens even for requests that are
    // then refused for dispatch.
    if(StringUtils.isNotBlank(autoAuthRequest)) {
      invoiceAutoAuthService.dealResult(request);
    }
    if(dispatchPermitHandler.execute(request)) {
      // Order matters: the before handler builds the object that both the result and after
      // handlers receive. The after handler gets the result handler's XResult, not the original
      // request.
      Object authResult = dispatchBeforeHandler.execute(request,toInvoiceAuthResult(request));
      XResult xResult = dispatchResultHandler.execute(request,authResult);
      return dispatchAfterHandler.execute(xResult,authResult);
    }else {
      // The request's msg is appended so the reason reported upstream survives the refusal.
      return XResult.fail("认证结果不允许下发 - " + request.getMsg());
    }
  }

  /**
   * Builds the domain object from the request data. If that data has no message of its own, it
   * borrows the envelope's msg, so a blank message becomes the outer one.
   */
  private  InvoiceAuthResult toInvoiceAuthResult(XResult xResult) {
    InvoiceAuthResult authResult = InvoiceAuthResult.of(xResult.getData());
    if(StringUtils.isBlank(authResult.getMessage())) {
      authResult.setMessage(xResult.getMsg());
    }
    return authResult;
  }
}
