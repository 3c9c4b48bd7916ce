/*
 * Finds the deepest cause of a throwable via commons-lang ExceptionUtils, returning the throwable
 * itself when no root is found.
 */
package com.calnelor.local.base.util;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 异常扩展
 *
 */
public final class XThrowUtils extends ExceptionUtils {

    /**
     * 获取根异常，没有根异常时返回自身
     *
     * @param throwable 异常信息
     * @return 异常数据
     */
    public static Throwable getRootThrowable(final Throwable throwable) {
        Throwable root = ExceptionUtils.getRootCause(throwable);
        // A null root falls back to the argument, so only a null argument yields null.
        return root == null ? throwable : root;
    }
}
