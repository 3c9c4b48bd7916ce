/*
 * After step of blacklist result dispatch, adding nothing to XDispatchAfterHandler.
 */
package com.calnelor.local.crc.feedback.handler;

@FunctionalInterface
public interface BlackOpResultDispatchAfterHandler extends XDispatchAfterHandler {
}
