/*
 * Spring service that takes every IService operation from ServiceImpl, which runs them through
 * StatInvAuthRequestMapper against T_STAT_INV_AUTH_REQUEST; it adds no methods of its own.
 */
package com.calnelor.local.crc.commons.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.crc.commons.domain.StatInvAuthRequestEntity;
import com.calnelor.local.crc.commons.mapper.StatInvAuthRequestMapper;
import com.calnelor.local.crc.commons.service.StatInvAuthRequestService;

import org.springframework.stereotype.Service;

@Service
public class StatInvAuthRequestServiceImpl extends ServiceImpl<StatInvAuthRequestMapper, StatInvAuthRequestEntity>
        implements StatInvAuthRequestService {
}
