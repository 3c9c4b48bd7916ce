/*
 * Masks tax rates in a verification result before it is dispatched. Each detail whose tax-rate
 * type is "5" has its rate replaced with "***", and so does the invoice main record. The same
 * result object is returned.
 */
package com.calnelor.local.cement.handler;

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
        // A null or empty detail list leaves the result untouched.
        if (CollectionUtils.isNotEmpty(detailList)) {
            detailList.stream()
                    .forEach(detail -> {
                        if ("5".equals(detail.getTaxRateType())) {
                            detail.setTaxRate("***");
                            // This is set again for each matching detail, so a single match is
                            // enough to mask the main rate.
                            result.getInvoiceMain().setTaxRate("***");
                        }
                    });
        }
        return result;
    }
}
