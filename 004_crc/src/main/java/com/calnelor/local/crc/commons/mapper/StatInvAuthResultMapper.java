/*
 * MyBatis-Plus mapper for the inherited CRUD calls on T_STAT_INV_AUTH_RESULT rows, with no added
 * queries.
 */
package com.calnelor.local.crc.commons.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.local.crc.commons.domain.StatInvAuthResultEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface StatInvAuthResultMapper extends BaseMapper<StatInvAuthResultEntity> {
}
