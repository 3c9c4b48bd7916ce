/*
 * After step of auth result dispatch, adding nothing to XDispatchAfterHandler.
 */
package com.calnelor.local.crc.feedback.handler;

@FunctionalInterface
public interface AuthResultDispatchAfterHandler extends XDispatchAfterHandler {
}
