/*
 * Service over auth request stat rows, offering only the inherited MyBatis-Plus IService
 * operations.
 */
package com.calnelor.local.crc.commons.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.local.crc.commons.domain.StatInvAuthRequestEntity;

public interface StatInvAuthRequestService extends IService<StatInvAuthRequestEntity> {
}
