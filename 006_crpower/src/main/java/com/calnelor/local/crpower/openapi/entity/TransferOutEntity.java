/*
 * Holds one transfer-out invoice record as a plain data bean: claim and report numbers, invoice
 * identity, transfer, tax and amount figures, seller and purchaser details, authentication and
 * accounting status, and audit fields. Lombok's @Data generates the getters, setters, equals,
 * hashCode and toString, so the class has no hand-written logic. Jackson maps three fields to
 * other JSON names: amountWithoutTax to "invoiceAmount", purchaserTaxNo to "taxNum" and
 * purchaserName to "companyName".
 */
package com.calnelor.local.crpower.openapi.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/*
 * 调出明细
 */
@Data
public class TransferOutEntity implements Serializable {
    /**
     * The fixed version id lets serialized instances still load after compatible field changes;
     * changing it makes older serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    //主键ID
    private Long id;
    // 理赔号码
    private String claimNo;
    //报案号
    private String reportNo;
    //调出发票号
    private String invoiceNo;

    //调出发票代码
    private String invoiceCode;

    //调出金额
    private BigDecimal transferAmount;

    //调出类型
    private Integer transferType;

    //是否已做账务处理
    private Integer isAccountProcess;

    //做账务处理的时间
    private Date accountTime;

    //调出税额
    private BigDecimal taxAmount;

    //调出不含税金额
    @JsonProperty(value = "invoiceAmount")
    private BigDecimal amountWithoutTax;

    //调出含税金额
    private BigDecimal amountWithTax;

    //销售方纳税人识别号
    private String sellerTaxNo;

    //销售方单位
    private String sellerName;

    //销售方地址电话
    private String sellerAddrTel;

    //销售方银行信息
    private String sellerBankInfo;

    //采购方税号
    @JsonProperty(value = "taxNum")
    private String purchaserTaxNo;

    //采购方单位
    @JsonProperty(value = "companyName")
    private String purchaserName;

    //采购方地址电话
    private String purchaserAddrTel;

    //采购方银行信息
    private String purchaserBankInfo;

    //开票日期
    private String paperDrewDate;

    //备注
    private String remark;

    //机器编码
    private String machineCode;

    //校验码
    private String checkCode;

    //发票类型
    private String invoiceType;

    //调出发票状态
    private String status;

    //发票认证时间
    private Date authDate;

    //认证状态
    private Integer authStatus;

    //认证状态描述
    private String authStatusDesc;

    //认证所属期
    private String authTaxPeriod;

    //密文
    private String cipherList;

    //财务期间
    private String period;

    //公司代码
    private String companyCode;

    //采信状态
    private String chargeUpStatus;

    //采信状态描述
    private String chargeUpStatusDesc;

    //创建人
    private String createdBy;

    //创建时间
    private Date createdDate;

    //修改人
    private String lastUpdateBy;

    //修改时间
    private Date lastUpdateDate;
}
