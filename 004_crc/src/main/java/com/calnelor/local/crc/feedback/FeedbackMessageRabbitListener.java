/*
 * Receives messages from a RabbitMQ queue named by the local.global.customerNo property, decodes
 * each body as UTF-8 text and hands it, with the message headers, to
 * FeedbackMessageEventFactory.onMessage. No exception leaves process, and SsdpContext.clean runs
 * after every message.
 */
package com.calnelor.local.crc.feedback;

import com.calnelor.local.base.retry.XRetryException;
import com.calnelor.local.base.trace.TraceId;
import com.calnelor.local.base.util.XThrowUtils;
import com.calnelor.local.crc.feedback.event.FeedbackMessageEventFactory;
import com.calnelor.local.ssdp.SsdpContext;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.handler.annotation.Headers;

public class FeedbackMessageRabbitListener {

    private static final Logger log = LoggerFactory.getLogger(FeedbackMessageRabbitListener.class);

    private FeedbackMessageEventFactory feedbackMessageEventFactory;

    public FeedbackMessageRabbitListener(FeedbackMessageEventFactory feedbackMessageEventFactory) {
        this.feedbackMessageEventFactory = feedbackMessageEventFactory;
    }

    /**
     * queuesToDeclare makes Spring AMQP declare the queue when it is absent, so the listener does
     * not depend on it already existing on the broker.
     */
    @TraceId
    @RabbitListener(queuesToDeclare = @Queue("${local.global.customerNo}"))
    public void process(@Headers MessageHeaders headers, Message message) {
        try {
            String body = new String(message.getBody(), StandardCharsets.UTF_8);
            feedbackMessageEventFactory.onMessage(headers, body);
        } catch (XRetryException e) {
            // Retry failures are logged at warn with only the root cause; any other exception is
            // logged at error with its full stack.
            log.warn("RabbitListener failure xRetry - {}", e.getLocalizedMessage(), XThrowUtils.getRootThrowable(e));
        } catch (Exception e) {
            log.error("Rabbit message process failure", e);
        } finally {
            // Runs in finally so the context is cleared after failed messages too.
            SsdpContext.clean();
        }
    }
}
