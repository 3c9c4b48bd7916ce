package com.calnelor.local.cement.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 入账发票 (claims-sheet entry as sent to the claims-sheet route)
 */
@Data
public class InvoiceAccountEntity implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private String invoiceCode;
	private String invoiceNo;
	/** yyyy-MM or yyyy-MM-dd */
	private String accountTime;
	private String bizTag5;
}
