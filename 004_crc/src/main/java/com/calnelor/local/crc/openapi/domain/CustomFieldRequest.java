package com.calnelor.local.crc.openapi.domain;

import com.calnelor.local.crc.commons.domain.InvoiceIdentity;

import lombok.Getter;
import lombok.Setter;

/**
 * Sets one custom field (e.g. ext5) or the drawback flag of an invoice on the platform.
 */
@Getter
@Setter
public class CustomFieldRequest extends InvoiceIdentity {

    private String customFieldType;

    private String customFieldValue;
}
