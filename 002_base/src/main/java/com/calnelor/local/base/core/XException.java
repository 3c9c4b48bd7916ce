package com.calnelor.local.base.core;

/**
 * Unchecked base exception of the project; XErrorAdvice answers it as a failed XResult.
 */
public class XException extends RuntimeException {

    public XException(String message) {
        super(message);
    }

    public XException(Throwable cause) {
        super(cause);
    }

    public XException(String message, Throwable cause) {
        super(message, cause);
    }
}
