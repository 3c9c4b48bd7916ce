/*
 * REST endpoints under devOps for the devops console: menu, login, app navigation and paged API
 * log queries. Menu and login calls go straight to the system service. The log query reads page
 * and limit from the request body, builds a page and an example wrapper from the same map, and
 * runs apiLogService.page inside apiLogService.invokeProxy, keyed by the sharding value from the
 * path. Navigation comes from an optional bean, with an empty list when that bean is absent.
 */
package com.calnelor.local.crc.devops.servlet;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.service.ApiLogService;
import com.calnelor.local.base.mybatis.ExampleWrapper;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.devops.domain.MenuItem;
import com.calnelor.local.crc.devops.domain.XUserBean;
import com.calnelor.local.crc.devops.service.DevOpsAppNavigation;
import com.calnelor.local.crc.devops.service.DevOpsSystemService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("devOps")
public class DevOpsSystemController {
    @Autowired
    private DevOpsSystemService devOpsSystemService;
    /**
     * Optional, so the context starts without any DevOpsAppNavigation bean; the field then stays
     * null, and getAppNaviList checks for that.
     */
    @Autowired(required = false)
    private DevOpsAppNavigation devOpsAppNavigation;
    @Autowired
    private ApiLogService apiLogService;


    @GetMapping(value = "menuItems")
    public List<MenuItem> getMenuItems() throws IOException {
       return devOpsSystemService.getMenuItems();
    }

    @PostMapping("/{shardingValue}/queryForList")
    public XResult queryLogList(@PathVariable String shardingValue, @RequestBody Map<String, String> params) throws Exception {
        // Missing keys fall back to page 1 and limit 10. For example, {"page":"3"} gives current 3
        // and size 10.
        long current = MapUtils.getLongValue(params, "page", 1);
        long size = MapUtils.getLongValue(params, "limit", 10);
        // runs the paged query against the log store selected by the sharding value
        return apiLogService.invokeProxy(shardingValue, () -> queryForList(size, current, params, apiLogService::page));
    }

    /**
     * Receives the page function as a parameter, so building the query and shaping the result stay
     * apart from the service call. The result has code 0, the page's records as data and a
     * top-level count holding the total; for example, page 2, limit 10 and 35 matching rows return
     * the second page of records with count 35.
     */
    private XResult queryForList(long size, long current, Map<String, String> params, BiFunction<Page<ApiLogEntity>, ExampleWrapper<ApiLogEntity>, IPage<ApiLogEntity>> iService) {
        Page<ApiLogEntity> page = new Page<>(current, size);
        // The filter conditions come from the same params map that supplied page and limit.
        ExampleWrapper<ApiLogEntity> queryWrapper = new ExampleWrapper<>(ApiLogEntity.class, params);
        IPage<ApiLogEntity> results = iService.apply(page, queryWrapper);
        return XResult.ok().setCode(0).setData(results.getRecords()).fluentPut("count", results.getTotal());
    }

    @PostMapping(value = "login")
    public XResult executeLogin(@RequestBody XUserBean xUserBean) throws IOException {
        return devOpsSystemService.executeLogin(xUserBean);
    }

    @PostMapping(value = "getAppNaviList")
    public XResult getAppNaviList() throws IOException {
        List<?> appNaviList;
        // Null only when no navigation bean exists; an empty list keeps the response shape the
        // same either way.
        if(devOpsAppNavigation==null){
            appNaviList=new ArrayList<>();
        }else {
            appNaviList=devOpsAppNavigation.getAppNaviList();
        }
        return XResult.ok().setData(appNaviList);
    }
}
