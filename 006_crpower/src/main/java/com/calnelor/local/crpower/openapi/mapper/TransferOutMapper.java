/*
 * Mapper on the bi data source for transfer-out records. It offers batch saves of tax items,
 * roll-out summaries and roll-out items, plus a lookup of one record by invoice number and code.
 */
package com.calnelor.local.crpower.openapi.mapper;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.calnelor.local.crpower.openapi.entity.TransferOutEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
@DS("bi")
public interface TransferOutMapper {

    void savePurchaserTaxItem(List<TransferOutEntity> list);

    void savePurchaserRolloutSumm(List<TransferOutEntity> list);

    void savePurchaserRolloutItem(List<TransferOutEntity> list);

    TransferOutEntity queryByCodeAndNo(@Param("invoiceNo") String invoiceNo, @Param("invoiceCode") String invoiceCode);
}
