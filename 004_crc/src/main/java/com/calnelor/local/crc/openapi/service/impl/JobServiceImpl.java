/*
 * Retries automatic checks on a schedule, by default at 06:00 each day. When the switch property
 * is set, authApplyJob reads retry records whose code is in the configured list and whose create
 * date falls within the last N days, 45 by default. It rebuilds a check request from each record
 * and sends it through InvoiceAuthService.authCheck. A record is sent only if its code passes
 * isNormal or it has no code and a 20-character number. Records are sent one at a time, in the
 * order the query returns them.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.calnelor.local.base.util.XDateUtils;
import com.calnelor.local.crc.openapi.domain.InvoiceAuthRequest;
import com.calnelor.local.crc.openapi.domain.InvoiceAutoAuthRequest;
import com.calnelor.local.crc.openapi.service.InvoiceAuthService;
import com.calnelor.local.crc.openapi.service.InvoiceAutoAuthService;
import com.calnelor.local.crc.openapi.service.JobService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@EnableScheduling
public class JobServiceImpl implements JobService {

    private static final Logger log = LoggerFactory.getLogger(JobServiceImpl.class);

    /**
     * Acts only as an on/off switch: when it is unset or blank, the job returns at once without
     * querying.
     */
    @Value("${openapi.auto.auth.request:#{null}}")
    private String autoAuthRequest;
    /**
     * Number of days to look back. It is parsed with Integer.parseInt, so a non-numeric value
     * makes each run throw NumberFormatException.
     */
    @Value("${openapi.auto.auth.request.count:45}")
    private String autoAuthRequestCount;

    /**
     * Only its presence matters: when it is non-blank, records with code 900020 are retried with
     * the value XDateUtils.format("yyyyMM") returns instead of their stored period.
     */
    @Value("${openapi.auto.auth.request.code:#{null}}")
    private String autoAuthRequestCode;

    @Value("${openapi.auto.auth.request.list:90001,90002,900020,-1,900016,900011,900018,900028,800002}")
    private String autoAuthRequestCodeList;

    @Autowired
    private InvoiceAutoAuthService invoiceAutoAuthService;

    @Autowired
    private InvoiceAuthService invoiceAuthService;
    @Override
    @Scheduled(cron = "${openapi.auto.auth.request.cron:0 0 6 * * ?}")
    public void authApplyJob() {

        if (StringUtils.isBlank(autoAuthRequest)){
            return;
        }

        log.info("authApplyJob定时扫描认证失败的发票，在此发票认证");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // With the default 45 the cutoff is now minus 45 days; only records whose create date is
        // at or after that formatted time are read, so older failures are not retried.
        calendar.add(Calendar.DATE, -Integer.parseInt(autoAuthRequestCount));
        String time = XDateUtils.format(calendar.getTime());

        LambdaQueryWrapper<InvoiceAutoAuthRequest> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.in(InvoiceAutoAuthRequest::getCode, Arrays.asList(autoAuthRequestCodeList.split(",")));
        queryWrapper.ge(InvoiceAutoAuthRequest::getCreateDate, time);
        List<InvoiceAutoAuthRequest> result = invoiceAutoAuthService.list(queryWrapper);
        if (CollectionUtils.isEmpty(result)) {
            return;
        }
        // authCheck is called without a try/catch, so an exception from one record ends the run
        // and the remaining records wait for the next scheduled run.
        for (int i = 0; i < result.size(); i++) {
            InvoiceAuthRequest authRequest = new InvoiceAuthRequest();
            authRequest.setInvoiceNo(result.get(i).getInvoiceNo());
            authRequest.setInvoiceCode(result.get(i).getInvoiceCode());
            authRequest.setTaxPeriod(result.get(i).getTaxPeriod());
            if (StringUtils.equalsAny(result.get(i).getCode(),("900020"))) {
                if (StringUtils.isNotBlank(autoAuthRequestCode)) {
                    String applyTaxPeriod = XDateUtils.format("yyyyMM");
                    authRequest.setTaxPeriod(applyTaxPeriod);
                }
            }
            String invoiceNo = result.get(i).getInvoiceNo();
            String invoiceCode = result.get(i).getInvoiceCode();
            // An empty code with a 20-character number is sent even though isNormal returns false
            // for an empty code.
            boolean isNumEle =  StringUtils.isEmpty(invoiceCode) && StringUtils.isNotEmpty(invoiceNo) && invoiceNo.length() == 20;
            if (isNumEle || isNormal(invoiceCode)) {
                invoiceAuthService.authCheck(authRequest);
            }
        }
    }

    /**
     * Same shape test as InvoiceAutoAuthServiceImpl.isNormal, except that a 12-character code
     * ending in "12" also passes, e.g. "123456789012".
     */
    public boolean isNormal(String invoiceCode) {
        if (!org.springframework.util.StringUtils.isEmpty(invoiceCode) && invoiceCode.length() == 10) {
            String charAt = invoiceCode.substring(7, 8);
            if (charAt.equals("1") || charAt.equals("5")) {
                return true;
            }
        }

        if (!org.springframework.util.StringUtils.isEmpty(invoiceCode) && invoiceCode.length() == 12) {
            String charAt = invoiceCode.substring(10, 12);
            if (charAt.equals("13") || charAt.equals("12") ) {
                return true;
            }
        }
        return false;
    }

}
