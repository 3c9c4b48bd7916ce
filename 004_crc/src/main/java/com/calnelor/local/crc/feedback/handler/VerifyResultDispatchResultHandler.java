/*
 * Result step of verify result dispatch, adding nothing to XDispatchResultHandler.
 */
package com.calnelor.local.crc.feedback.handler;

@FunctionalInterface
public interface VerifyResultDispatchResultHandler extends XDispatchResultHandler {
}
