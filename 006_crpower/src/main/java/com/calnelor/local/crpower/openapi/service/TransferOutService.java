/*
 * Contract for saving a batch of transfer-out entities, with the outcome reported as an XResult.
 */
package com.calnelor.local.crpower.openapi.service;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crpower.openapi.entity.TransferOutEntity;

import java.util.List;

public interface TransferOutService {


    XResult transferOut(List<TransferOutEntity> requestData);
}
