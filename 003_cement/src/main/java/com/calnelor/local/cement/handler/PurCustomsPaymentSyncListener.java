/*
 * Handles "purCustomsPaymentSync" feedback messages that carry a customs payment record. The body
 * is parsed as an XResult, and its fields are copied onto a new TPurInvoiceMainEntity. That entity
 * is then inserted into the purchase-invoice table, or used to update a row with the same
 * invoice_no. Whatever happens to the row, the method answers with XResult.fail carrying the
 * message's msg.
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
@FeedbackMessage("purCustomsPaymentSync")
public class PurCustomsPaymentSyncListener implements FeedbackMessageEventListener {

    private static final Logger log = LoggerFactory.getLogger(PurCustomsPaymentSyncListener.class);

    @Autowired
    private CustomFieldUpdateService customFieldUpdateService;

    @Autowired
    private TPurInvoiceMainDao tPurInvoiceMainDao;


    @Override
    public XResult onMessage(MessageHeaders headers, String body) {
        log.info("purCustomsPaymentSync :{}",body);
        XResult result = JSON.parseObject(body, XResult.class);
        String purchaserTaxNo = result.getString("buyerTaxNo");
        String purchaserTaxName = result.getString("buyerName");
        // The customs payment number is stored as the invoice number, and it is the only key used
        // to find an existing row.
        String invoiceNo = result.getString("customsPaymentNo");
        String paperDrewDate = result.getString("dateIssued");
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
        entity.setPurchaserName(purchaserTaxName);
        entity.setPurchaserNo(purchaserTaxNo);
        //公司名称
        entity.setCompanyName(chargeUpPerson);
        entity.setInvoiceDate(paperDrewDate);
        //进口专票
        entity.setInvoiceType("hg");

        entity.setInvoiceStatus(status);
        // Both invoiceAmount and invoiceWithTax take amountWithTax, so the stored invoice amount
        // includes tax.
        entity.setInvoiceAmount(amountWithTax);
        entity.setTaxAmount(taxAmount);
        entity.setPeriod(authTaxPeriod);
        entity.setInvoiceWithTax(amountWithTax);
        entity.setInvoiceWithOutAmount(amountWithoutTax);
        log.info("authBussiDate{}",authBussiDate);
        log.info("invoiceNo {}",invoiceNo);
        //保存采购发票管理至数据库
        if(StringUtils.isNotBlank(invoiceNo) && StringUtils.isNotBlank(authTaxPeriod)){
            // This query runs only when invoiceNo and authTaxPeriod are both non-blank; a message
            // lacking either is logged and answered, but nothing is stored. Rows are matched on
            // invoice_no alone, with the newest id first.
            List<TPurInvoiceMainEntity> list = tPurInvoiceMainDao.selectList(
                    new QueryWrapper<TPurInvoiceMainEntity>()
                            .eq("invoice_no",entity.getInvoiceNo())
                            .orderByDesc("id")
            );
            // When there is no existing row, the entity is inserted with createDate set and no id.
            if(CollectionUtils.isEmpty(list)){
                entity.setCreateDate(new Date());
                tPurInvoiceMainDao.insert(entity);
            }else{
                // With one or more matches, only the row with the highest id is updated, under its
                // own id, and older duplicates stay as they are. Only lastUpdateDate is stamped
                // here, never createDate.
                entity.setId(list.get(0).getId());
                entity.setLastUpdateDate(new Date());
                tPurInvoiceMainDao.updateById(entity);
            }

        }

        // The fail result is returned on every path, even after a successful save. Its text says
        // the invoice data may not be issued, followed by the message's msg.
        return XResult.fail("发票数据不允许下发 - " + result.getMsg());
    }

}
