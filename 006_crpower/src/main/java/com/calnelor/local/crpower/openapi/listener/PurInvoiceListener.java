/*
 * Handles pushed purchaser invoice messages. It parses the JSON body and looks up the company by
 * purchaser tax number. When a company is found and bizTag1 is blank, it writes that company's
 * isReturn value into the invoice's drawback custom field through CustomFieldUpdateService.
 * Whatever the lookup finds, the handler answers with a failure result that carries the parsed
 * message's msg text.
 */
package com.calnelor.local.crpower.openapi.listener;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.feedback.FeedbackMessage;
import com.calnelor.local.crc.feedback.event.FeedbackMessageEventListener;
import com.calnelor.local.crc.openapi.domain.CustomFieldRequest;
import com.calnelor.local.crc.openapi.service.CustomFieldUpdateService;
import com.calnelor.local.crpower.openapi.entity.CompanyEntity;
import com.calnelor.local.crpower.openapi.mapper.CompanyMapper;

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
    private CompanyMapper companyMapper;
    @Autowired
    private CustomFieldUpdateService customFieldUpdateService;

    @Override
    public XResult onMessage(MessageHeaders headers, String body) {

        // The body is parsed into an XResult, and the invoice fields below are read from it by
        // key.
        XResult jsonObject = JSON.parseObject(body, XResult.class);

        String purchaserTaxNo = jsonObject.getString("purchaserTaxNo");
        String purchaserTaxName = jsonObject.getString("purchaserTaxName");
        String invoiceCode = jsonObject.getString("invoiceCode");
        String invoiceNo = jsonObject.getString("invoiceNo");
        String bizTag1 = jsonObject.getString("bizTag1");
        log.info("jsonObject:{}", jsonObject.toJSONString());

        if (StringUtils.isNotBlank(purchaserTaxNo)) {
            // selectOne expects at most one company row per purchaser tax number, and several
            // matches make MyBatis throw rather than pick one.
            CompanyEntity companyEntity = companyMapper.selectOne(new LambdaQueryWrapper<CompanyEntity>().eq(CompanyEntity::getPurchaserTaxNo, purchaserTaxNo));
            // A non-blank bizTag1 skips the update, and so does a tax number with no company row;
            // in both cases only the failure result is returned.
            if (null != companyEntity && StringUtils.isBlank(bizTag1)) {
                CustomFieldRequest customFieldRequest = new CustomFieldRequest();
                customFieldRequest.setInvoiceCode(invoiceCode);
                customFieldRequest.setInvoiceNo(invoiceNo);
                // The custom field value is the company's isReturn flag, matched to the invoice by
                // its code and number.
                customFieldRequest.setCustomFieldValue(companyEntity.getIsReturn());
                customFieldUpdateService.updateDrawback(customFieldRequest);
            }
        }

        // the message is always rejected for further dispatch
        return XResult.fail("发票数据不允许下发 - " + jsonObject.getMsg());
    }
}
