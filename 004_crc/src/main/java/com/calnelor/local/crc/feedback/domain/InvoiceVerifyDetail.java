/*
 * Holds the fields of one invoice verification detail, with prices, quantities and tax amounts as
 * BigDecimal and tax rate and dates as strings; Lombok @Data generates accessors, equals, hashCode
 * and toString.
 */
package com.calnelor.local.crc.feedback.domain;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class InvoiceVerifyDetail implements Serializable {

    private BigDecimal unitPrice;
    private BigDecimal amountWithoutTax;

    private String itemSpec;
    private BigDecimal quantity;

    private String licensePlateNum;
    private String quantityUnit;

    private String taxRate;
    private String type;

    private String cargoName;

    private BigDecimal taxAmount;
    private BigDecimal amountWithTax;

    private String currentDateStart;
    private String currentDateEnd;
    private String taxRateType;
}
