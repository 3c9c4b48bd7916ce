/*
 * Row of T_STAT_INV_AUTH_RESULT: the common stat columns plus both taxpayer numbers, the effective
 * tax amount, the tax period and the auth status.
 */
package com.calnelor.local.crc.commons.domain;

import com.baomidou.mybatisplus.annotation.TableName;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@TableName("T_STAT_INV_AUTH_RESULT")
public class StatInvAuthResultEntity extends StatInvAbstractEntity {

    private String purchaserTaxNo;

    private String sellerTaxNo;

    private BigDecimal effectiveTaxAmount;

    private String taxPeriod;

    private String authStatus;
}
