package com.calnelor.local.base.logging.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.mybatis.sharding.XDyntable;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;

/**
 * 登记日志
 */
@Mapper
@ConditionalOnClass(com.baomidou.mybatisplus.core.mapper.Mapper.class)
@XDyntable(backups="${local.global.xdyntable.apiLog.backups:3}"
    ,strategyBean="${local.global.xdyntable.apiLog.strategy:com.calnelor.local.base.mybatis.sharding.strategy.XDyntableStrategyMonth}")
public interface ApiLogMapper extends BaseMapper<ApiLogEntity> {
}
