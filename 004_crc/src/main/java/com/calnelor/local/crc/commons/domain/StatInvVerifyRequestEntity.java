/*
 * Row of T_STAT_INV_VERIFY_REQUEST, holding only the common stat columns.
 */
package com.calnelor.local.crc.commons.domain;

import com.baomidou.mybatisplus.annotation.TableName;

@TableName("T_STAT_INV_VERIFY_REQUEST")
public class StatInvVerifyRequestEntity extends StatInvAbstractEntity {
}
