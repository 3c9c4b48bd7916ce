/*
 * Result step of blacklist result dispatch, adding nothing to XDispatchResultHandler.
 */
package com.calnelor.local.crc.feedback.handler;

@FunctionalInterface
public interface BlackOpResultDispatchResultHandler extends XDispatchResultHandler {
}
