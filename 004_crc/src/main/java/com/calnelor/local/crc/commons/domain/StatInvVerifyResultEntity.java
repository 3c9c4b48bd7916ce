/*
 * Row of T_STAT_INV_VERIFY_RESULT, holding only the common stat columns.
 */
package com.calnelor.local.crc.commons.domain;

import com.baomidou.mybatisplus.annotation.TableName;

@TableName("T_STAT_INV_VERIFY_RESULT")
public class StatInvVerifyResultEntity extends StatInvAbstractEntity {
}
