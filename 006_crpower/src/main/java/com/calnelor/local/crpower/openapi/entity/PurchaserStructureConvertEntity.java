/*
 * MyBatis-Plus row of t_purchaser_structure_convert that maps a subject code and sub-code to a
 * tax-rate large class and subclass; it declares no id column.
 */
package com.calnelor.local.crpower.openapi.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 科目代码到税率大类、小类的转换
 */
@Data
@TableName("t_purchaser_structure_convert")
public class PurchaserStructureConvertEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subjectCode;

    private String subCode;

    private String taxrateLargeclass;

    private String taxrateSubclass;
}
