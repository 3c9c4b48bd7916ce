/*
 * Maps one row of t_pur_invoice_main, the purchase invoices that the message handlers insert and
 * update. The database generates the id on insert. Amounts, invoice and auth dates, status and
 * period are all kept as strings exactly as stored, and only the create and last-update times are
 * Date values.
 */
package com.calnelor.local.cement.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 采购发票管理 (t_pur_invoice_main)
 */
@Data
@TableName("t_pur_invoice_main")
public class TPurInvoiceMainEntity implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	@TableId(type = IdType.AUTO)
	private Long id;
	private String invoiceNo;
	private String invoiceCode;
	private String invoiceType;
	private String invoiceDate;
	private String invoiceStatus;
	private String invoiceAmount;
	private String invoiceWithTax;
	private String invoiceWithOutAmount;
	private String taxAmount;
	private String period;
	private String authBussiDate;
	private String purchaserNo;
	private String purchaserName;
	private String companyCode;
	private String companyName;
	private String supplierCode;
	private String supplierName;
	private Date createDate;
	private Date lastUpdateDate;
}
