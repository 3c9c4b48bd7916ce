/*
 * Builds a filtered query over stored invoice rows and runs it through the mapper. It copies each
 * matching row into a flat result entity. It then hands the results to the shared SSDP service
 * under the "queryPurInvoice" key, in chunks of up to 500. Results leave only through that service
 * call, since the method returns nothing. Every request field is an optional filter, but the
 * status condition is always applied.
 */
package com.calnelor.local.cement.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import org.apache.commons.lang3.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.calnelor.local.cement.entity.QueryPurInvoiceRequestEntity;
import com.calnelor.local.cement.entity.QueryPurInvoiceResultEntity;
import com.calnelor.local.cement.entity.TPurInvoiceMainEntity;
import com.calnelor.local.cement.mapper.TPurInvoiceMainDao;
import com.calnelor.local.ssdp.service.SsdpService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QueryPurInvoiceService {

  private final static Logger log = LoggerFactory.getLogger(QueryPurInvoiceService.class);


  @Autowired
  private SsdpService ssdpService;

  @Autowired
  private TPurInvoiceMainDao tPurInvoiceMainDao;
  public void list(QueryPurInvoiceRequestEntity entity){
    log.info("entity.toString():{}",entity.toString());
    LambdaQueryWrapper<TPurInvoiceMainEntity> queryWrapper= Wrappers.lambdaQuery();
    // Only rows whose invoice status is "8" are ever selected, whatever the request holds.
    queryWrapper.eq(TPurInvoiceMainEntity::getInvoiceStatus,"8");
    if (StringUtils.isNotEmpty(entity.getSTART_DATE())){
      // Slashes are stripped and the first eight characters are kept, so "YYYY/MM/DD hh:mm"
      // becomes "YYYYMMDD" for a string comparison against the stored date. Input shorter than
      // eight characters after stripping throws StringIndexOutOfBoundsException.
      String startDate=entity.getSTART_DATE().replaceAll("/","");
      queryWrapper.ge(TPurInvoiceMainEntity::getAuthBussiDate,startDate.substring(0,8));
    }
    if (StringUtils.isNotEmpty(entity.getEND_DATE())){
      String endDate=entity.getEND_DATE().replaceAll("/","");
      queryWrapper.le(TPurInvoiceMainEntity::getAuthBussiDate,endDate.substring(0,8));
    }
    // The request's taxpayer ID is matched against the purchaser number column.
    if (StringUtils.isNotEmpty(entity.getTAXPAYER_ID())){
      queryWrapper.eq(TPurInvoiceMainEntity::getPurchaserNo,entity.getTAXPAYER_ID());
    }
    if (StringUtils.isNotEmpty(entity.getPERIOD())){
      queryWrapper.eq(TPurInvoiceMainEntity::getPeriod,entity.getPERIOD());
    }

    // All conditions are combined with AND. With every request field blank, this returns every
    // status-"8" row.
    List<TPurInvoiceMainEntity> resultList=tPurInvoiceMainDao.selectList(queryWrapper);
    // The list is later split by partition, for example 1,201 rows give three calls of 500, 500
    // and 201. An empty list gives no calls at all.
    List<QueryPurInvoiceResultEntity> returnList=new ArrayList<>();
    if (CollectionUtils.isNotEmpty(resultList)){
      for (int i=0;i<resultList.size();i++){
        QueryPurInvoiceResultEntity resultEntity= new QueryPurInvoiceResultEntity();
        resultEntity.setCompany_code(resultList.get(i).getCompanyCode());
        resultEntity.setCompany_name(resultList.get(i).getCompanyName());
        log.info("resultList.get(i).getCompanyName() :{} :{}",resultList.get(i).getCompanyName(),resultList.get(i).getInvoiceNo());
        // A null company name is sent as an empty string; the other copied fields pass nulls
        // through unchanged.
        if (StringUtils.isEmpty(resultList.get(i).getCompanyName())) {
          resultEntity.setCompany_name("");
        }
        resultEntity.setInv_amount(resultList.get(i).getInvoiceWithOutAmount());
        resultEntity.setInv_amount_tax(resultList.get(i).getInvoiceWithTax());
        resultEntity.setInv_code(resultList.get(i).getInvoiceCode());
        resultEntity.setInv_no(resultList.get(i).getInvoiceNo());
        resultEntity.setInv_date(resultList.get(i).getInvoiceDate());
        resultEntity.setInv_vat_amt(resultList.get(i).getTaxAmount());
        resultEntity.setInv_status(resultList.get(i).getInvoiceStatus());
        resultEntity.setPeriod(resultList.get(i).getPeriod());
        resultEntity.setInv_type(resultList.get(i).getInvoiceType());
        resultEntity.setSupplier_code(resultList.get(i).getSupplierCode());
        resultEntity.setSupplier_name(resultList.get(i).getSupplierName());
        // The taxpayer fields of the result come from the purchaser columns of the row.
        resultEntity.setTaxpayer_id(resultList.get(i).getPurchaserNo());
        resultEntity.setTaxpayer_name(resultList.get(i).getPurchaserName());
        returnList.add(resultEntity);
      }

    }
    // send the results in batches of 500
    ListUtils.partition(returnList,500).forEach(itemList->ssdpService.execute("queryPurInvoice", itemList));
  }

}
