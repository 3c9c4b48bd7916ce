/*
 * Pluggable strategy for resending a logged API call: test decides whether this repusher handles
 * the entity, and repush performs the resend.
 */
package com.calnelor.local.base.logging.repush;

import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.util.XResult;

import java.util.function.Predicate;

public interface ApiLogRepusher extends Predicate<ApiLogEntity> {

  XResult repush(ApiLogEntity apiLogEntity);
}
