/*
 * Keeps a table of invoices whose automatic check should be retried, driven by check results.
 * dealResult turns a result's data into a record and keeps only results whose code is in a
 * configured list or is the success code. It passes those to handleResult. handleResult fills a
 * missing tax period from the newest stored check request for the same invoice, then inserts,
 * updates or deletes the retry record for that code and number. isNormal tests an invoice code's
 * shape by its length and by digits at fixed positions.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.base.util.XDateUtils;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.StatInvAbstractEntity;
import com.calnelor.local.crc.commons.domain.StatInvAuthRequestEntity;
import com.calnelor.local.crc.commons.mapper.InvoiceAutoAuthMapper;
import com.calnelor.local.crc.commons.service.StatInvAuthRequestService;
import com.calnelor.local.crc.openapi.domain.InvoiceAutoAuthRequest;
import com.calnelor.local.crc.openapi.service.InvoiceAutoAuthService;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 自动勾选认证接口
 *
 */
@Service
public class InvoiceAutoAuthServiceImpl extends ServiceImpl<InvoiceAutoAuthMapper, InvoiceAutoAuthRequest> implements InvoiceAutoAuthService {

    private static final Logger log = LoggerFactory.getLogger(InvoiceAutoAuthServiceImpl.class);

    @Autowired
    private StatInvAuthRequestService statInvAuthRequestService;
    /**
     * The comma-separated codes are split as they are, so a space around a comma becomes part of a
     * code and stops it matching; JobServiceImpl reads the same property with the same default.
     */
    @Value("${openapi.auto.auth.request.list:90001,90002,900020,-1,900016,900011,900018,900028,800002}")
    private String autoAuthRequestCodeList;

    /**
     * The result's code is copied onto the request first. Results whose code is neither in the list
     * nor "1" (a success, which ends the retries) are ignored.
     */
    @Override
    public void dealResult(XResult request) {
        // The code is set after conversion, so the record carries the result's code whatever the
        // data held.
        InvoiceAutoAuthRequest invoiceAutoAuthRequest = toInvoiceAutoAuthRequest(request);
        invoiceAutoAuthRequest.setCode(request.getCode());

        String invoiceCode = invoiceAutoAuthRequest.getInvoiceCode();
        String invoiceNo = invoiceAutoAuthRequest.getInvoiceNo();
        List<String> list = Arrays.asList(autoAuthRequestCodeList.split(","));
        if(!list.contains(invoiceAutoAuthRequest.getCode()) && !XResult.SUCCESS_CODE.equals(invoiceAutoAuthRequest.getCode())){
            return;
        }
        handleResult(invoiceAutoAuthRequest,invoiceCode,invoiceNo);
    }

    private void handleResult(InvoiceAutoAuthRequest invoiceAutoAuthRequest,String invoiceCode,String invoiceNo) {
        // The tax period is looked up only when the result lacks one. The newest stored check
        // request for the invoice number supplies it, also matched on the code when the code is
        // non-empty. If none exists, the period stays blank, so no record is saved or updated
        // below.
        if (StringUtils.isBlank(invoiceAutoAuthRequest.getTaxPeriod())) {
            LambdaQueryWrapper<StatInvAuthRequestEntity> authWrapper = Wrappers.lambdaQuery();
            authWrapper.eq(StringUtils.isNotEmpty(invoiceCode), StatInvAbstractEntity::getInvoiceCode, invoiceCode);
            authWrapper.eq(StatInvAbstractEntity::getInvoiceNo, invoiceNo);
            authWrapper.orderByDesc(StatInvAbstractEntity::getTimeStamp);
            // "limit 0,1" keeps getOne to one row even when several check requests exist for the
            // invoice.
            authWrapper.last("limit 0,1");
            StatInvAuthRequestEntity resultEntity = statInvAuthRequestService.getOne(authWrapper);
            if (null != resultEntity) {
                invoiceAutoAuthRequest.setTaxPeriod(resultEntity.getTaxPeriod());
            }
        }
        LambdaQueryWrapper<InvoiceAutoAuthRequest> queryWrapper = Wrappers.lambdaQuery();
        // With an empty invoice code the condition is false and the filter is dropped, so records
        // are matched by number alone.
        queryWrapper.eq(StringUtils.isNotEmpty(invoiceCode), InvoiceAutoAuthRequest::getInvoiceCode, invoiceCode);
        queryWrapper.eq(InvoiceAutoAuthRequest::getInvoiceNo, invoiceNo);
        // This getOne has no limit, so it relies on there being at most one retry record per code
        // and number; MyBatis-Plus getOne throws by default when several rows match.
        InvoiceAutoAuthRequest result = this.getOne(queryWrapper);

        log.info("自动勾选请求reuslt={}", JSON.toJSONString(result));
        boolean success = XResult.SUCCESS_CODE.equals(invoiceAutoAuthRequest.getCode());
        // A new record is saved only once a tax period is known and never for code "1", with its
        // count starting at 0.
        if(null==result){
            if(StringUtils.isNotBlank(invoiceAutoAuthRequest.getTaxPeriod()) && !success) {
                invoiceAutoAuthRequest.setAutoRequestCount(0);
                invoiceAutoAuthRequest.setCreateDate(XDateUtils.format(new Date()));
                this.save(invoiceAutoAuthRequest);
            }
        }else {
            // A failed result with a known period updates the stored record, not the incoming one,
            // so its id and create date are kept.
            if(StringUtils.isNotBlank(invoiceAutoAuthRequest.getTaxPeriod()) && !success) {
                result.setCode(invoiceAutoAuthRequest.getCode());
                // Each further failed result raises the retry count, e.g. a stored count of 2
                // becomes 3, and the stored code is replaced by the latest one.
                result.setAutoRequestCount(result.getAutoRequestCount() + 1);
                result.setLastUpdate(XDateUtils.format(new Date()));
                this.saveOrUpdate(result);
            }else {
                // An existing record is removed only for code "1", with or without a tax period.
                if(success) {
                    this.removeById(result.getId());
                }
            }
        }
    }


    private InvoiceAutoAuthRequest toInvoiceAutoAuthRequest(XResult xResult) {
        return InvoiceAutoAuthRequest.of(xResult.getData());
    }

    /**
     * A 10-character code passes when its eighth character is 1 or 5, e.g. "1234567150", whose
     * eighth character is 1. A 12-character code passes when it ends in "13". Empty or null codes
     * and all other lengths return false. Unlike JobServiceImpl.isNormal, a code ending in "12" is
     * rejected here.
     */
    public boolean isNormal(String invoiceCode) {
        if (!org.springframework.util.StringUtils.isEmpty(invoiceCode) && invoiceCode.length() == 10) {
            String charAt = invoiceCode.substring(7, 8);
            if (charAt.equals("1") || charAt.equals("5") ) {
                return true;
            }
        }

        if (!org.springframework.util.StringUtils.isEmpty(invoiceCode) && invoiceCode.length() == 12) {
            String charAt = invoiceCode.substring(10, 12);
            if (charAt.equals("13") ) {
                return true;
            }
        }
        return false;
    }
}
