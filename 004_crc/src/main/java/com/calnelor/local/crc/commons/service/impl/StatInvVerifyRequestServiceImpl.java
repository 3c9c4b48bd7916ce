/*
 * Looks up verify request stat rows through StatInvVerifyRequestMapper, adding the newest-row
 * query on top of the inherited IService operations.
 */
package com.calnelor.local.crc.commons.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.crc.commons.domain.StatInvAbstractEntity;
import com.calnelor.local.crc.commons.domain.StatInvVerifyRequestEntity;
import com.calnelor.local.crc.commons.mapper.StatInvVerifyRequestMapper;
import com.calnelor.local.crc.commons.service.StatInvVerifyRequestService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class StatInvVerifyRequestServiceImpl extends ServiceImpl<StatInvVerifyRequestMapper, StatInvVerifyRequestEntity>
        implements StatInvVerifyRequestService {

    @Override
    public StatInvVerifyRequestEntity queryByCodeAndNo(String invoiceNo, String invoiceCode) {
        LambdaQueryWrapper<StatInvVerifyRequestEntity> wrapper = Wrappers.lambdaQuery();
        // The condition skips the code filter for a null or empty code, so ("123", "") matches
        // every row with invoice number 123.
        wrapper.eq(StringUtils.isNotEmpty(invoiceCode), StatInvAbstractEntity::getInvoiceCode, invoiceCode);
        wrapper.eq(StatInvAbstractEntity::getInvoiceNo, invoiceNo);
        // Newest first by timeStamp, so the single row kept below is the latest request.
        wrapper.orderByDesc(StatInvAbstractEntity::getTimeStamp);
        // Appended verbatim to the SQL so at most one row comes back, since getOne expects no more
        // than one.
        wrapper.last("limit 0,1");
        return getOne(wrapper);
    }
}
