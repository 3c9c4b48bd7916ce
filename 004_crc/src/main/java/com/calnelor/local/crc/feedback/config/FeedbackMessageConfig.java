/*
 * Registers the feedback message listener as a bean, passing it the FeedbackMessageEventFactory
 * bean that Spring injects.
 */
package com.calnelor.local.crc.feedback.config;

import com.calnelor.local.crc.feedback.FeedbackMessageRabbitListener;
import com.calnelor.local.crc.feedback.event.FeedbackMessageEventFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Consumes the feedback queue named by local.global.customerNo, declared at start.
 */
@Configuration
public class FeedbackMessageConfig {

    /**
     * The factory is a method parameter, so Spring supplies the context's own bean along with its
     * injected dependencies instead of creating a new one.
     */
    @Bean
    public FeedbackMessageRabbitListener feedbackMessageRabbitListener(FeedbackMessageEventFactory feedbackMessageEventFactory) {
        return new FeedbackMessageRabbitListener(feedbackMessageEventFactory);
    }
}
