/*
 * MyBatis-Plus row of t_invoice_account: one accounted invoice by code and number, with its
 * account period as text and a claim number. The id is filled by database auto-increment on
 * insert.
 */
package com.calnelor.local.crpower.openapi.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 入账发票
 */
@Data
@TableName("t_invoice_account")
public class InvoiceAccountEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    private String invoiceCode;

    private String invoiceNo;

    /**
     * 账期 yyyy-MM or yyyy-MM-dd
     */
    private String accountTime;

    /**
     * 理赔号码
     */
    private String claimNo;
}
