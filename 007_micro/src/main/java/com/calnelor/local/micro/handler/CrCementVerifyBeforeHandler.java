/*
 * Masks tax rates in an invoice verification result before it is dispatched. Any detail whose
 * tax-rate type is "5" has its rate replaced by "***", and so does the invoice main record. The
 * result object is changed in place and then returned.
 */
package com.calnelor.local.micro.handler;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.feedback.domain.InvoiceVerifyDetail;
import com.calnelor.local.crc.feedback.domain.InvoiceVerifyResult;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchBeforeHandler;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class CrCementVerifyBeforeHandler implements VerifyResultDispatchBeforeHandler {
    final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public Object execute(XResult request, InvoiceVerifyResult result) {
        List<InvoiceVerifyDetail> detailList = result.getInvoiceDetails();
        // A null or empty detail list skips masking entirely.
        if(CollectionUtils.isNotEmpty(detailList)){
            detailList.stream().forEach(detail -> {
               if("5".equals(detail.getTaxRateType())){
                   detail.setTaxRate("***");
                   // Setting the main rate again for each matching detail gives the same outcome
                   // as setting it once.
                   result.getInvoiceMain().setTaxRate("***");
               }
            });
        }
        return result;
    }
}
