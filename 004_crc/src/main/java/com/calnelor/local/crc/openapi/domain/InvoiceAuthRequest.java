package com.calnelor.local.crc.openapi.domain;

import com.calnelor.local.crc.commons.domain.InvoiceIdentity;

import lombok.Getter;
import lombok.Setter;

/**
 * One invoice of an auth check, posted as is to the platform.
 */
@Getter
@Setter
public class InvoiceAuthRequest extends InvoiceIdentity {

    private String taxPeriod;

    private String originCode;

    private String xcode;

    private String tenantCode;

    private String customerNo;
}
