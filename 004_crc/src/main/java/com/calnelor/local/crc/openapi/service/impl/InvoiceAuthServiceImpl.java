/*
 * Sends an invoice check request to a remote path through the inherited POST support, with
 * AuthCheckHandler as the operation handler. authCheck stamps a fixed operation code plus tenant
 * and customer numbers from the global config onto the request. It picks the invoice path or the
 * customs payment path from the length of the invoice number. It then posts the current
 * SsdpContext request data together with the request.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.config.GlobalConfig;
import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.aspect.StatInvAuthRequest;
import com.calnelor.local.crc.commons.aspect.StatInvIdentity;
import com.calnelor.local.crc.openapi.domain.InvoiceAuthRequest;
import com.calnelor.local.crc.openapi.handler.AuthCheckHandler;
import com.calnelor.local.crc.openapi.handler.XRestOperateSupport;
import com.calnelor.local.crc.openapi.service.InvoiceAuthService;
import com.calnelor.local.ssdp.SsdpContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 认证接口
 *
 */
@Service
public class InvoiceAuthServiceImpl extends XRestOperateSupport<JSON, InvoiceAuthRequest> implements InvoiceAuthService {

    private static final Logger log = LoggerFactory.getLogger(InvoiceAuthServiceImpl.class);

    @Autowired
    private GlobalConfig globalConfig;

    @Value("${openapi.services.paths.authCheck}")
    private String invoiceAuthCheckPath;

    @Value("${openapi.services.paths.customsPaymentAuth}")
    private String customsPaymentAuthPath;

    /**
     * Spring calls this at injection to place AuthCheckHandler in the xOperateHandler field
     * inherited from XRestOperateSupport.
     */
    @Autowired
    public void setOperateHandler(AuthCheckHandler xOperateHandler) {
        this.xOperateHandler = xOperateHandler;
    }

    /**
     * The annotation values read taxPeriod, originCode, invoiceCode and invoiceNo from the first
     * argument; for period P, code C and number N the log key is "authCheck@P@C_N".
     */
    @Override
    @StatInvAuthRequest(taxPeriod = "#{#p0.taxPeriod}", originCode = "#{#p0.originCode}",
            identify = @StatInvIdentity(invoiceCode = "#{#p0.invoiceCode}",
                    invoiceNo = "#{#p0.invoiceNo}"))
    @ApiLog("authCheck@#{#p0.taxPeriod+'@'+ #p0.invoiceCode+'_'+ #p0.invoiceNo}")
    public XResult authCheck(InvoiceAuthRequest authRequest) {
        // These three fields are overwritten on every call, so any values the caller set are
        // replaced.
        authRequest.setXcode("ELAUTH");
        authRequest.setTenantCode(globalConfig.getTenantCode());
        authRequest.setCustomerNo(globalConfig.getCustomerNo());

        log.info("发票号码:{},发票代码:{},所属期:{}, 识别勾选请求方式中.", authRequest.getInvoiceNo(), authRequest.getInvoiceCode(), authRequest.getTaxPeriod());
        String uriPath;
        // StringUtils.length returns 0 for a null number, so a missing number takes the invoice
        // path. Only exactly 22 characters select the customs path, and in that case the same
        // number is also copied into customsPaymentNo.
        if (StringUtils.length(authRequest.getInvoiceNo()) == 22) {
            // The target path is chosen for each call, in a local, so concurrent calls keep their own.
            uriPath = customsPaymentAuthPath;
            authRequest.setCustomsPaymentNo(authRequest.getInvoiceNo());
            log.info("发票号码:{},发票代码:{},所属期:{},识别发票号码长度为22位,识别为海关缴款书, 发送海关缴款书勾选请求, 地址:{}.", authRequest.getInvoiceNo(), authRequest.getInvoiceCode(), authRequest.getTaxPeriod(), uriPath);
        } else {
            uriPath = invoiceAuthCheckPath;
            log.info("发票号码:{},发票代码:{},所属期:{}, 识别发票号码长度非22位,识别为发票, 发送发票勾选请求, 地址:{}.", authRequest.getInvoiceNo(), authRequest.getInvoiceCode(), authRequest.getTaxPeriod(), uriPath);
        }

        // The cast expects the current SsdpContext to hold JSON request data; any other type
        // throws ClassCastException here.
        return super.doPost(uriPath, (JSON) SsdpContext.current().getRequestData(),
                authRequest);
    }
}
