/*
 * Registers the MyBatis-Plus ServiceImpl for conversion entities as
 * purchaserStructureConvertService. It adds nothing, so getOne and the other CRUD calls go
 * straight through PurchaserStructureConvertMapper.
 */
package com.calnelor.local.crpower.openapi.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.crpower.openapi.entity.PurchaserStructureConvertEntity;
import com.calnelor.local.crpower.openapi.mapper.PurchaserStructureConvertMapper;
import com.calnelor.local.crpower.openapi.service.PurchaserStructureConvertService;

import org.springframework.stereotype.Service;

@Service("purchaserStructureConvertService")
public class PurchaserStructureConvertServiceImpl extends ServiceImpl<PurchaserStructureConvertMapper, PurchaserStructureConvertEntity> implements PurchaserStructureConvertService {


}
