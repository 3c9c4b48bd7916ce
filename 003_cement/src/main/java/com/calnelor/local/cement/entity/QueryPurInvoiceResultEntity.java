/*
 * Describes one purchase-invoice record: its period, taxpayer, company, supplier, invoice
 * identity, amounts and status. Lombok @Data supplies the accessors, equals, hashCode and
 * toString. Every value, including amounts and dates, is held as a string, so any parsing falls to
 * the code that reads them.
 */
package com.calnelor.local.cement.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class QueryPurInvoiceResultEntity implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private String period;
	private String taxpayer_name;
	private String taxpayer_id;
	private String company_name;
	private String company_code;
	private String inv_code;
	private String inv_no;
	private String inv_type;
	private String inv_date;
	private String supplier_code;
	private String supplier_name;
	private String inv_vat_amt;
	private String inv_amount;
	private String inv_amount_tax;
	private String inv_status;
	private String auth_bussi_date;
}
