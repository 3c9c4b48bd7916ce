/*
 * Runs caller-supplied SQL text on one of two databases: the power methods call SQLOperationMapper
 * directly, and the bi methods forward to PurchaserStructureService. The power methods turn any
 * exception into a failing XResult whose message is the stack trace as text. A power query returns
 * its rows as the data of an ok result.
 */
package com.calnelor.local.crpower.openapi.service.impl;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crpower.openapi.mapper.SQLOperationMapper;
import com.calnelor.local.crpower.openapi.service.PurchaserStructureService;
import com.calnelor.local.crpower.openapi.service.SQLOperationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * power: the primary datasource through SQLOperationMapper; bi: through PurchaserStructureService.
 */
@Service
public class SQLOperationServiceImpl implements SQLOperationService {

    @Autowired
    private SQLOperationMapper sqlOperationMapper;

    @Autowired
    private PurchaserStructureService purchaserStructureService;

    @Override
    public XResult updatePower(String sql) {
        // Only success is reported; no affected row count is returned to the caller.
        try {
            sqlOperationMapper.update(sql);
        } catch (Exception e) {
            return XResult.fail(PurchaserStructureServiceImpl.printStackTraceToString(e));
        }
        return XResult.ok();
    }

    @Override
    public XResult queryPower(String sql) {
        try {
            return XResult.ok().setData(sqlOperationMapper.query(sql));
        } catch (Exception e) {
            return XResult.fail(PurchaserStructureServiceImpl.printStackTraceToString(e));
        }
    }

    @Override
    public XResult updateBi(String sql) {
        return purchaserStructureService.update(sql);
    }

    @Override
    public XResult queryBi(String sql) {
        return purchaserStructureService.query(sql);
    }
}
