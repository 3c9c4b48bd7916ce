/*
 * Holds one purchaser structure line for a claim: tax number, tax rate and class codes, subject
 * codes, tax amount, voucher references, company and period. It has no table annotation, so it
 * serves as a plain serializable data holder with Lombok-generated accessors, equals and hashCode.
 */
package com.calnelor.local.crpower.openapi.entity;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * (PurchaserStructure)实体类
 *
 */
@Data
public class PurchaserStructureEntity implements Serializable {
    /**
     * With a fixed serialVersionUID, adding fields keeps older serialized forms readable, and the
     * new fields get default values.
     */
    private static final long serialVersionUID = 1L;
    /*
    * 主键
    * */
    private Long id;
    /**
     * 认领单号
     */
    private String claimNo;
    /*
    * 纳税人识别号
    * */
    private String taxNum;
    /**
     * 免税或者税率
     */
    private String taxRate;
    /**
     * 科目一级代码
     */
    private String subjectCode;
    /**
     * 科目二级代码
     */
    private String subCode;
    /**
     * 税率大类
     */
    private String taxrateLargeclass;
    /**
     * 税率小类
     */
    private String taxrateSubclass;
    /**
     * 商品税额
     */
    private String taxAmount;
    /**
     * 入账传票单据id
     */
    private String voucherId;
    /**
     * 入账传票单据行号
     */
    private String voucherLineId;
    /**
     * 企业名称
     */
    private String companyName;
    /**
     * 企业编码
     */
    private String companyCode;
    /**
     * 账期
     */
    private String period;
    /**
     * 创建时间
     */
    private Date createdDate;
}
