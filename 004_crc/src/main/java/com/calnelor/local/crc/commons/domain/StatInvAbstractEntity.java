package com.calnelor.local.crc.commons.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

/**
 * Columns every stat row has: the invoice, the origin code, the call's result code and message,
 * the trace id and the time of the call.
 */
@Getter
@Setter
public abstract class StatInvAbstractEntity extends InvoiceIdentity {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String invoiceStatus;

    private String invoiceType;

    private BigDecimal amountWithoutTax;

    private BigDecimal amountWithTax;

    private BigDecimal taxAmount;

    private String originCode;

    private String code;

    private String msg;

    private String traceId;

    private LocalDateTime timeStamp;
}
