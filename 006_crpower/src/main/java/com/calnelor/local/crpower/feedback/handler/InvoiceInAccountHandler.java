/*
 * A claims-sheet invoice hook that records invoice posting data after a request. It does nothing
 * before the request. After it, it turns the original JSON into an account row and inserts or
 * updates it by invoice number and code. It then runs an authentication check for the tax period
 * taken from the posting date.
 */
package com.calnelor.local.crpower.feedback.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceAuthRequest;
import com.calnelor.local.crc.openapi.domain.InvoiceBusinessStatus;
import com.calnelor.local.crc.openapi.handler.ClaimsSheetInvoiceHandler;
import com.calnelor.local.crc.openapi.service.InvoiceAuthService;
import com.calnelor.local.crpower.openapi.entity.InvoiceAccountEntity;
import com.calnelor.local.crpower.openapi.mapper.InvoiceAccountMapper;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InvoiceInAccountHandler implements ClaimsSheetInvoiceHandler {

    private static final Logger log = LoggerFactory.getLogger(InvoiceInAccountHandler.class);

    @Autowired
    private InvoiceAccountMapper invoiceAccountMapper;

    @Autowired
    InvoiceAuthService invoiceAuthService;

    @Override
    public XResult beforeRequest(JSONObject jsonObject, InvoiceBusinessStatus invoiceBusinessStatus) {
        // Returns null and does no work before the request.
        return null;
    }

    /**
     * 入账发票核算模块，供业务处理完毕之后预留的扩展点
     */
    @Override
    public XResult afterRequest(XResult xResult, JSONObject original, Object revision) {
        log.info("入账更新之后回调：xResult:{},original:{},revision:{}", xResult, original, revision);
        // Fields are copied from the original JSON by property name, so any keys missing there
        // stay null on the entity.
        InvoiceAccountEntity invoiceAccountEntity = JSON.toJavaObject(original, InvoiceAccountEntity.class);
        //存入发票入账表
        //查询之前是否存在
        List<InvoiceAccountEntity> list = invoiceAccountMapper.selectList(new QueryWrapper<InvoiceAccountEntity>().eq("invoice_no", invoiceAccountEntity.getInvoiceNo()).eq("invoice_code", invoiceAccountEntity.getInvoiceCode()).orderByDesc("id"));
        // Inserts when no row has this number and code. Otherwise it takes the id of the newest
        // match, the first row since the list is ordered by id descending, and overwrites that
        // row, leaving older duplicates as they are.
        if (CollectionUtils.isEmpty(list)) {
            invoiceAccountMapper.insert(invoiceAccountEntity);
        } else {
            invoiceAccountEntity.setId(list.get(0).getId());
            invoiceAccountMapper.updateById(invoiceAccountEntity);
        }

        InvoiceAuthRequest invoiceAuthRequest = new InvoiceAuthRequest();
        invoiceAuthRequest.setInvoiceNo(invoiceAccountEntity.getInvoiceNo());
        invoiceAuthRequest.setInvoiceCode(invoiceAccountEntity.getInvoiceCode());
        //账期分割，取年月作为税款所属期
        String[] dateAccountTime = invoiceAccountEntity.getAccountTime().split("-");
        // Joins the first two dash-separated parts, so "yyyy-MM-dd" gives "yyyyMM". accountTime
        // must be non-null and contain at least one dash, or this throws.
        invoiceAuthRequest.setTaxPeriod(dateAccountTime[0] + dateAccountTime[1]);
        // The check's return value is discarded; the method still returns the incoming xResult.
        invoiceAuthService.authCheck(invoiceAuthRequest);
        return xResult;
    }
}
