package com.calnelor.local.crc.openapi.domain;

import com.calnelor.local.crc.commons.domain.InvoiceIdentity;

import lombok.Getter;
import lombok.Setter;

/**
 * Business status of one invoice, built from a claims-sheet entry's fields of the same names.
 */
@Getter
@Setter
public class InvoiceBusinessStatus extends InvoiceIdentity {

    private String businessStatus;

    private String accountTime;
}
