/*
 * Runs a SQL string taken from the query parameters against one of two targets, power or BI,
 * through SQLOperationService. Both endpoints keep the same order. The token header is first
 * checked with DevOpsSystemService.isAdminToken. The escapes &lt; and &gt; are then turned back
 * into < and >. Finally the request goes to the query method when type is "query", or to the
 * update method for any other type.
 */
package com.calnelor.local.crpower.openapi.servlet;

import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.devops.service.DevOpsSystemService;
import com.calnelor.local.crpower.openapi.service.SQLOperationService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sqlOperation")
public class SQLOperationController {

    private static final Logger log = LoggerFactory.getLogger(SQLOperationController.class);

    /** Answer to a call without the token header of a console admin login (POST /devOps/login). */
    private static final String NOT_ADMIN = "Log in to the console as an admin and send its token header.";

    @Autowired
    private SQLOperationService sqlOperationService;

    @Autowired
    private DevOpsSystemService devOpsSystemService;

    @ApiLog(value = "电力执行SQL", store = "true")
    @GetMapping(value = "/updatePower", produces = "application/json;charset=UTF-8")
    public XResult updatePower(@RequestParam("") Map<String, String> params, @RequestHeader(value = "token", required = false) String token) {
        // This check comes before any parameter is read, so a request that fails it never reaches
        // the service.
        if (!devOpsSystemService.isAdminToken(token)) {
            return XResult.fail(NOT_ADMIN);
        }
        // The sql parameter must be present: querySql is dereferenced below with no null check.
        String querySql = params.get("sql");
        String type = params.get("type");
        // The patterns contain no regex metacharacters, so replaceAll acts as a literal replace;
        // for example "a &lt; 5" becomes "a < 5".
        if (querySql.indexOf("&lt;") != -1) {
            querySql = querySql.replaceAll("&lt;", "<");
        }
        if (querySql.indexOf("&gt;") != -1) {
            querySql = querySql.replaceAll("&gt;", ">");
        }
        // The match is exact and case-sensitive: "QUERY", any other value or a missing type all go
        // to the update path.
        if("query".equals(type)){
            return sqlOperationService.queryPower(querySql);
        }
        return sqlOperationService.updatePower(querySql);
    }

    @ApiLog(value = "BI执行SQL", store = "true")
    @GetMapping("/updateBi")
    public XResult updateBi(@RequestParam("") Map<String, String> params, @RequestHeader(value = "token", required = false) String token) {
        if (!devOpsSystemService.isAdminToken(token)) {
            return XResult.fail(NOT_ADMIN);
        }
        String querySql = params.get("sql");
        String type = params.get("type");
        if (querySql.indexOf("&lt;") != -1) {
            querySql = querySql.replaceAll("&lt;", "<");
        }
        if (querySql.indexOf("&gt;") != -1) {
            querySql = querySql.replaceAll("&gt;", ">");
        }
        if("query".equals(type)){
            return sqlOperationService.queryBi(querySql);
        }
        return sqlOperationService.updateBi(querySql);
    }
}
