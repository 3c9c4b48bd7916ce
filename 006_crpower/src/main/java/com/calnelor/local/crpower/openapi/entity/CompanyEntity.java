/*
 * A MyBatis-Plus entity for table t_company_t, holding a purchaser's name, tax number, return flag
 * and creation date; Lombok generates its accessors.
 */
package com.calnelor.local.crpower.openapi.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

@Data
@TableName("t_company_t")
public class CompanyEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Marks id as the primary key used by id-based mapper calls such as selectById and updateById.
     */
    @TableId
    private Integer id;

    private String purchaserName;

    private String purchaserTaxNo;

    private String isReturn;

    private String createDate;
}
