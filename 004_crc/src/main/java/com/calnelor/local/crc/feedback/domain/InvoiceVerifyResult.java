package com.calnelor.local.crc.feedback.domain;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A verified invoice: its main record and its lines.
 */
@Data
public class InvoiceVerifyResult implements Serializable {

    private InvoiceVerifyMain invoiceMain;

    private List<InvoiceVerifyDetail> invoiceDetails;
}
