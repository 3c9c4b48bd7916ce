/*
 * MyBatis-Plus service contract for PurchaserStructureConvertEntity, inheriting every operation
 * from IService and adding none.
 */
package com.calnelor.local.crpower.openapi.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.local.crpower.openapi.entity.PurchaserStructureConvertEntity;

public interface PurchaserStructureConvertService extends IService<PurchaserStructureConvertEntity> {

}
