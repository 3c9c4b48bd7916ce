package com.calnelor.local.base.util;

import org.apache.commons.lang3.StringUtils;

/**
 * tools class of invoice operation.
 *
 **/
public class InvoiceUtils {

    /**
     * 获取是否电票标识.
     *
     * @param invoiceNo   发票号码
     * @param invoiceCode 发票代码
     * @return true：电票
     */
    public static boolean isElectric(String invoiceNo, String invoiceCode) {
        // True only when the code is null or "" and the number is exactly 20 characters. A
        // whitespace-only code counts as present, so the result is false.
        if (StringUtils.isEmpty(invoiceCode) && StringUtils.isNotEmpty(invoiceNo) && invoiceNo.length() == 20) {
            return true;
        }
        return false;
    }

}
