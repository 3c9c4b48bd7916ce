/*
 * Saves a batch of transfer-out records in two passes. The first pass fills each record's report
 * number from the newest matching invoice-account row and its purchaser name from the company
 * lookup, then saves the batch as roll-out summaries. The second pass copies authentication and
 * charge-up status from the stored record with the same invoice number and code, then saves the
 * batch as roll-out items. Summaries are written before the status fields are set, so only the
 * items carry them.
 */
package com.calnelor.local.crpower.openapi.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crpower.openapi.entity.CompanyEntity;
import com.calnelor.local.crpower.openapi.entity.InvoiceAccountEntity;
import com.calnelor.local.crpower.openapi.entity.TransferOutEntity;
import com.calnelor.local.crpower.openapi.mapper.InvoiceAccountMapper;
import com.calnelor.local.crpower.openapi.mapper.PurchaserStructureMapper;
import com.calnelor.local.crpower.openapi.mapper.TransferOutMapper;
import com.calnelor.local.crpower.openapi.service.TransferOutService;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TransferOutServiceImpl implements TransferOutService {
    private static final Logger log = LoggerFactory.getLogger(TransferOutServiceImpl.class);
    @Autowired
    InvoiceAccountMapper invoiceAccountMapper;
    @Autowired
    TransferOutMapper transferOutMapper;
    @Autowired
    PurchaserStructureMapper purchaserStructureMapper;

    @Override
    public XResult transferOut(List<TransferOutEntity> requestData) {
        // A null or empty list writes nothing and still returns success.
        if (CollectionUtils.isNotEmpty(requestData)) {
            try {

                requestData.forEach(item -> {
                    // Ordering by id descending with limit 1 picks the newest account row when an
                    // invoice number and code pair appears more than once.
                    InvoiceAccountEntity invoiceAccountEntity = invoiceAccountMapper.selectOne(
                            new QueryWrapper<InvoiceAccountEntity>()
                            .eq("invoice_no", item.getInvoiceNo())
                            .eq("invoice_code", item.getInvoiceCode())
                            .orderByDesc("id")
                            .last("limit 1")
                    );
                    if (invoiceAccountEntity != null) {
                        item.setReportNo(invoiceAccountEntity.getClaimNo());
                    }
                    // The purchaser name comes from the bi-side company lookup by purchaser tax
                    // number; a miss leaves the name as supplied.
                    CompanyEntity companyEntity = purchaserStructureMapper.queryByTaxNo(item.getPurchaserTaxNo());
                    if (companyEntity != null) {
                        item.setPurchaserName(companyEntity.getPurchaserName());
                    }
                });
                transferOutMapper.savePurchaserRolloutSumm(requestData);
                requestData.forEach(item -> {
                    TransferOutEntity purchaserInvoiceMainEntity = transferOutMapper.queryByCodeAndNo(item.getInvoiceNo(), item.getInvoiceCode());
                    if (purchaserInvoiceMainEntity != null) {
                        item.setAuthStatus(purchaserInvoiceMainEntity.getAuthStatus()); //认证状态
                        item.setAuthStatusDesc(purchaserInvoiceMainEntity.getAuthStatusDesc()); //认证状态描述
                        item.setAuthTaxPeriod(purchaserInvoiceMainEntity.getAuthTaxPeriod()); //认证税期
                        item.setChargeUpStatus(purchaserInvoiceMainEntity.getChargeUpStatus());
                        item.setChargeUpStatusDesc(purchaserInvoiceMainEntity.getChargeUpStatusDesc());
                    }
                });
                transferOutMapper.savePurchaserRolloutItem(requestData);
            } catch (Exception e) {
                // Any exception in either pass or either save is logged and turned into a failed
                // result, and this method does nothing to undo saves it already made.
                log.error("进项税转出异常：", e);
                return XResult.fail("进项税转出异常");
            }
        }
        return XResult.ok("转出成功");
    }
}
