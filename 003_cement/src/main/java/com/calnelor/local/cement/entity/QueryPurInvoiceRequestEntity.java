/*
 * Carries the criteria of a purchase-invoice query, bound from the controller's JSON body. Lombok
 * @Data generates its accessors, equals, hashCode and toString.
 */
package com.calnelor.local.cement.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class QueryPurInvoiceRequestEntity implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private String START_DATE;
	private String END_DATE;
	private String TAXPAYER_ID;
	private String PERIOD;
}
