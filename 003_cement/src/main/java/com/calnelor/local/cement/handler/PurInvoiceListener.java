/*
 * Handles "purchaserInvoiceMngtPush" feedback messages for purchase invoices. The body is parsed
 * as an XResult, and its invoice, buyer, seller, amount and auth fields are copied onto a new
 * TPurInvoiceMainEntity. When invoiceNo and authTaxPeriod are present, that entity is inserted, or
 * it updates the newest row with the same invoice number and code. Every path ends in XResult.fail
 * with the message's msg, whether or not a row was written.
 */
package com.calnelor.local.cement.handler;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.cement.entity.TPurInvoiceMainEntity;
import com.calnelor.local.cement.mapper.TPurInvoiceMainDao;
import com.calnelor.local.crc.feedback.FeedbackMessage;
import com.calnelor.local.crc.feedback.event.FeedbackMessageEventListener;
import com.calnelor.local.crc.openapi.service.CustomFieldUpdateService;

import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

@Component
@FeedbackMessage("purchaserInvoiceMngtPush")
public class PurInvoiceListener implements FeedbackMessageEventListener {

    private static final Logger log = LoggerFactory.getLogger(PurInvoiceListener.class);

    @Autowired
    private CustomFieldUpdateService customFieldUpdateService;

    @Autowired
    private TPurInvoiceMainDao tPurInvoiceMainDao;


    @Override
    public XResult onMessage(MessageHeaders headers, String body) {
        XResult result = JSON.parseObject(body, XResult.class);
        String purchaserTaxNo = result.getString("purchaserTaxNo");
        String purchaserTaxName = result.getString("purchaserName");
        String invoiceCode = result.getString("invoiceCode");
        String invoiceNo = result.getString("invoiceNo");
        // ext5 is stored as the company code, while chargeUpPerson supplies the company name.
        String bizTag5 = result.getString("ext5");
        String invoiceType = result.getString("invoiceType");
        String paperDrewDate = result.getString("paperDrewDate");
        String sellerName = result.getString("sellerName");
        // The seller's tax number becomes the supplier code.
        String sellerTaxNo = result.getString("sellerTaxNo");
        String taxAmount = result.getString("taxAmount");
        String amountWithTax = result.getString("amountWithTax");
        String amountWithoutTax = result.getString("amountWithoutTax");
        String authTaxPeriod = result.getString("authTaxPeriod");
        String chargeUpPerson = result.getString("chargeUpPerson");
        String status = result.getString("authStatus");
        String authBussiDate = result.getString("authBussiDate");

        TPurInvoiceMainEntity entity = new TPurInvoiceMainEntity();
        entity.setInvoiceNo(invoiceNo);
        entity.setAuthBussiDate(authBussiDate);
        entity.setInvoiceCode(invoiceCode);
        entity.setPurchaserName(purchaserTaxName);
        entity.setPurchaserNo(purchaserTaxNo);
        entity.setCompanyCode(bizTag5);
        //公司名称
        entity.setCompanyName(chargeUpPerson);
        entity.setInvoiceDate(paperDrewDate);
        entity.setInvoiceType(invoiceType);
        entity.setSupplierCode(sellerTaxNo);
        entity.setSupplierName(sellerName);

        entity.setInvoiceStatus(status);
        // invoiceAmount and invoiceWithTax both receive amountWithTax.
        entity.setInvoiceAmount(amountWithTax);
        entity.setTaxAmount(taxAmount);
        entity.setPeriod(authTaxPeriod);
        entity.setInvoiceWithTax(amountWithTax);
        entity.setInvoiceWithOutAmount(amountWithoutTax);
        //保存采购发票管理至数据库
        if(StringUtils.isNotBlank(invoiceNo) && StringUtils.isNotBlank(authTaxPeriod)){
            // Reached only with a non-blank invoiceNo and authTaxPeriod; otherwise nothing is
            // stored. A message without an invoice code matches the rows stored without one.
            List<TPurInvoiceMainEntity> list = tPurInvoiceMainDao.selectList(
                    new QueryWrapper<TPurInvoiceMainEntity>()
                            .eq("invoice_no",entity.getInvoiceNo())
                            .eq(entity.getInvoiceCode() != null, "invoice_code",entity.getInvoiceCode())
                            .isNull(entity.getInvoiceCode() == null, "invoice_code")
                            .orderByDesc("id")
            );
            // In the query above, eq and isNull with a leading boolean add their clause only when
            // it is true, so exactly one invoice_code condition applies. A code "1100" gives
            // invoice_code = '1100', while a null code gives invoice_code IS NULL. An empty-string
            // code is not null, so it matches only rows stored with an empty code. With no match,
            // the entity is inserted with createDate set.
            if(CollectionUtils.isEmpty(list)){
                entity.setCreateDate(new Date());
                tPurInvoiceMainDao.insert(entity);
            }else{
                // Several rows can match. orderByDesc("id") puts the highest id first, and only
                // that row is updated, with lastUpdateDate set and createDate left unset on the
                // entity.
                entity.setId(list.get(0).getId());
                entity.setLastUpdateDate(new Date());
                tPurInvoiceMainDao.updateById(entity);
            }

        }

        // Returned on every path, so callers always see a failure: "发票数据不允许下发 - " followed by msg.
        return XResult.fail("发票数据不允许下发 - " + result.getMsg());
    }

}
