/*
 * Service contract for API log records that adds a resend by id and a way to run work against the
 * table a sharding value selects.
 */
package com.calnelor.local.base.logging.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.util.XResult;

import java.util.function.Supplier;

public interface ApiLogService extends IService<ApiLogEntity> {
  XResult repushById(long id);

  <T> T invokeProxy(String shardingValue, Supplier<T> supplier);
}
