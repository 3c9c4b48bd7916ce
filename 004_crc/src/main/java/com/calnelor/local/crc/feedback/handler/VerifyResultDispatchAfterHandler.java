/*
 * After step of verify result dispatch, adding nothing to XDispatchAfterHandler.
 */
package com.calnelor.local.crc.feedback.handler;

@FunctionalInterface
public interface VerifyResultDispatchAfterHandler extends XDispatchAfterHandler {
}
