/*
 * Result step of auth result dispatch, adding nothing to XDispatchResultHandler.
 */
package com.calnelor.local.crc.feedback.handler;

@FunctionalInterface
public interface AuthResultDispatchResultHandler extends XDispatchResultHandler {
}
