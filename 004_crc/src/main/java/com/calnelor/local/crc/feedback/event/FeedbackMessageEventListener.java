package com.calnelor.local.crc.feedback.event;

import com.calnelor.local.base.util.XResult;

import org.springframework.messaging.MessageHeaders;

/**
 * Handles the feedback messages of one eventType, named by its @FeedbackMessage.
 */
public interface FeedbackMessageEventListener {

    XResult onMessage(MessageHeaders headers, String body);
}
