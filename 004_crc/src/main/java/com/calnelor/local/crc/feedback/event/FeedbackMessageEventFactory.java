/*
 * Routes incoming feedback messages to listener beans by event type. At construction it takes
 * every FeedbackMessageEventListener bean and keys each one by the value of its FeedbackMessage
 * annotation. After that, onMessage reads the "eventType" header and passes the headers and body
 * to the matching listener. Unknown or missing types get a failed result instead.
 */
package com.calnelor.local.crc.feedback.event;

import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.feedback.FeedbackMessage;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

@Component
public class FeedbackMessageEventFactory {

  private static final Logger log = LoggerFactory.getLogger(FeedbackMessageEventFactory.class);

  /**
   * Lookup table from annotation value (such as "authResultBack") to listener, filled once in the
   * constructor and only read after that.
   */
  private ConcurrentMap<String, FeedbackMessageEventListener> feedbackMessageHandlerMap =
      new ConcurrentHashMap<>();

  /**
   * getIfAvailable yields null when no listener beans exist, so the null check below covers that
   * as well as an empty list.
   */
  public FeedbackMessageEventFactory(ObjectProvider<List<FeedbackMessageEventListener>> objectProvider) {
    List<FeedbackMessageEventListener> handlers = objectProvider.getIfAvailable();
    if (null == handlers || handlers.isEmpty()) {
      log.warn("FeedbackMessageHandler not found.");
    } else {
      handlers.forEach(
          handler -> {
            Class<? extends FeedbackMessageEventListener> handlerClass = handler.getClass();
            // findAnnotation also searches superclasses and interfaces, so the annotation is found
            // even when the bean class is a generated subclass.
            FeedbackMessage feedbackMessage =
                AnnotationUtils.findAnnotation(handlerClass, FeedbackMessage.class);
            String handlerType = feedbackMessage.value();
            log.debug("FeedbackMessageHandlers::{}==>{}", handlerType, handlerClass.getName());
            // If two listeners declare the same value, the one iterated later replaces the earlier
            // one in the map.
            this.feedbackMessageHandlerMap.put(handlerType, handler);
          });
    }
  }

  /**
   * The SpEL template reads eventType and businessNo by key from the first argument, and falls
   * back to an empty string through the Elvis operator when either is missing.
   */
  @ApiLog("Rabbit@#{#p0[eventType]?:''}$#{#p0[businessNo]?:''}")
  public XResult onMessage(MessageHeaders headers, String body) {
    XResult restResult;
    String eventType = (String) headers.get("eventType");
    // A missing header gives null, which fails the first test. A header of "black-op-result" hits
    // the map and goes to that listener's onMessage.
    if (eventType != null && feedbackMessageHandlerMap.containsKey(eventType)) {
      restResult = feedbackMessageHandlerMap.get(eventType).onMessage(headers, body);
    } else {
      restResult = XResult.fail("Rabbit receives eventType is invalid - " + eventType);
    }
    return restResult;
  }
}
