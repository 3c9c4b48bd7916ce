/*
 * Unchecked exception thrown when no access token can be obtained.
 */
package com.calnelor.local.base.rest.client;

public class XTokenValidateException extends RuntimeException {
    public XTokenValidateException(String message) {
        super(message);
    }
}
