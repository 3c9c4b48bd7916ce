package com.calnelor.local.crc.feedback;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a {@link com.calnelor.local.crc.feedback.event.FeedbackMessageEventListener} with the
 * eventType header value it handles.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface FeedbackMessage {

    String value();
}
