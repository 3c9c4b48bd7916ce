/*
 * Handles "black-op-result" feedback with the same four-stage chain the auth listener uses. The
 * body is parsed into an XResult and gated by the permit handler. It is then converted to
 * XforceBlackOpResult for the before handler, and the result and after handlers run in sequence.
 * It calls the chain directly, with no self-proxy and no message fallback.
 */
package com.calnelor.local.crc.feedback.event.listener;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.feedback.FeedbackMessage;
import com.calnelor.local.crc.feedback.domain.XforceBlackOpResult;
import com.calnelor.local.crc.feedback.event.FeedbackMessageEventListener;
import com.calnelor.local.crc.feedback.handler.BlackOpResultDispatchAfterHandler;
import com.calnelor.local.crc.feedback.handler.BlackOpResultDispatchBeforeHandler;
import com.calnelor.local.crc.feedback.handler.BlackOpResultDispatchPermitHandler;
import com.calnelor.local.crc.feedback.handler.BlackOpResultDispatchResultHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

@Component
@FeedbackMessage("black-op-result")
public class BlackOpResultEventListener implements FeedbackMessageEventListener {

  private static final Logger log = LoggerFactory.getLogger(BlackOpResultEventListener.class);

  @Autowired
  private BlackOpResultDispatchAfterHandler dispatchAfterHandler;

  @Autowired
  private BlackOpResultDispatchBeforeHandler dispatchBeforeHandler;

  @Autowired
  private BlackOpResultDispatchPermitHandler dispatchPermitHandler;

  @Autowired
  private BlackOpResultDispatchResultHandler dispatchResultHandler;

  @Override
  public XResult onMessage(MessageHeaders headers, String body) {
    XResult request = JSON.parseObject(body ,XResult.class);
    if(dispatchPermitHandler.execute(request)) {
      // toJavaObject maps the whole XResult envelope onto XforceBlackOpResult, not just its data
      // part as the auth listener does.
      Object blackOpResult = dispatchBeforeHandler.execute(request,request.toJavaObject(XforceBlackOpResult.class));
      // The before handler's return value, not the converted object, is what the result and after
      // handlers receive.
      XResult xResult = dispatchResultHandler.execute(request,blackOpResult);
      return dispatchAfterHandler.execute(xResult,blackOpResult);
    }else {
      // A refused request gives a failed XResult with a fixed prefix followed by the request's
      // msg.
      return XResult.fail("黑名单结果不允许下发 - " + request.getMsg());
    }
  }

}
