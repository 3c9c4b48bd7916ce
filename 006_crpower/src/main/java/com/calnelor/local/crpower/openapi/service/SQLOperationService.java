/*
 * Runs a raw sql string as an update or a query, with separate Power and Bi variants.
 */
package com.calnelor.local.crpower.openapi.service;

import com.calnelor.local.base.util.XResult;

public interface SQLOperationService {

    XResult updatePower(String sql);

    XResult queryPower(String sql);

    XResult updateBi(String sql);

    XResult queryBi(String sql);
}
