/*
 * Row of T_STAT_INV_AUTH_REQUEST: the common stat columns plus the tax period of the auth request.
 */
package com.calnelor.local.crc.commons.domain;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@TableName("T_STAT_INV_AUTH_REQUEST")
public class StatInvAuthRequestEntity extends StatInvAbstractEntity {

    private String taxPeriod;
}
