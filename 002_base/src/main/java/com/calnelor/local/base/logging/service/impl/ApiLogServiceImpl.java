/*
 * Stores API log records through MyBatis-Plus and resends one by id through whichever injected
 * ApiLogRepusher accepts it. repushById loads the record, rejects missing or request-less ones,
 * then asks each repusher in turn and returns the first accepting repusher's result. invokeProxy
 * hands a supplier to XDyntableProxy together with the entity class and sharding value, so callers
 * such as the controller can run service calls on a sharded table.
 */
package com.calnelor.local.base.logging.service.impl;

import com.baomidou.mybatisplus.extension.service.IService;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.mapper.ApiLogMapper;
import com.calnelor.local.base.logging.repush.ApiLogRepusher;
import com.calnelor.local.base.logging.service.ApiLogService;
import com.calnelor.local.base.mybatis.sharding.XDyntableProxy;
import com.calnelor.local.base.util.XResult;

import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnClass(value = {IService.class})
public class ApiLogServiceImpl extends ServiceImpl<ApiLogMapper, ApiLogEntity> implements
    ApiLogService {
  private static final Logger log = LoggerFactory.getLogger(ApiLogServiceImpl.class);

  // Optional injection: with no ApiLogRepusher beans the field stays null, which is why repushById
  // checks it before looping.
  @Autowired(required = false)
  private List<ApiLogRepusher> repushers;

  @Override
  public XResult repushById(long id) {
    ApiLogEntity apiLogEntity = baseMapper.selectById(id);
    // A record with a blank request body counts as not found, since there is nothing to resend.
    if (apiLogEntity == null || StringUtils.isBlank(apiLogEntity.getRequest())) {
      return XResult.fail("ApiLog not found.");
    }
    if (repushers != null) {
      // The first repusher whose test passes handles the record and the rest are skipped, so the
      // order Spring injects the list in decides which one wins.
      for (ApiLogRepusher repusher : repushers) {
        if (repusher.test(apiLogEntity)) {
          return repusher.repush(apiLogEntity);
        }
      }
    }

    return XResult.fail("Repusher not found.");
  }

  @Override
  public <T> T invokeProxy(String shardingValue, Supplier<T> supplier) {
    return XDyntableProxy.invokeProxy(ApiLogEntity.class, shardingValue, supplier);
  }

}
