/*
 * Service over purchaser tax items. invoiceTaxDetail enriches and saves a batch, while update and
 * query run a raw sql string and report the outcome as an XResult.
 */
package com.calnelor.local.crpower.openapi.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crpower.openapi.entity.PurchaserStructureEntity;

import java.util.List;

public interface PurchaserStructureService extends IService<PurchaserStructureEntity> {

    XResult invoiceTaxDetail(List<PurchaserStructureEntity> requestData);

    XResult update(String sql);

    XResult query(String sql);
}
