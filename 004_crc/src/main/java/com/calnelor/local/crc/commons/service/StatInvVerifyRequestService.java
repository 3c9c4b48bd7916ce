package com.calnelor.local.crc.commons.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.local.crc.commons.domain.StatInvVerifyRequestEntity;

public interface StatInvVerifyRequestService extends IService<StatInvVerifyRequestEntity> {

    /**
     * The newest verify request of the invoice; an empty code matches on the number alone.
     */
    StatInvVerifyRequestEntity queryByCodeAndNo(String invoiceNo, String invoiceCode);
}
