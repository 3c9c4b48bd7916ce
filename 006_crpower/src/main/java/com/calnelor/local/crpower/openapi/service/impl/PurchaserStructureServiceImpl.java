/*
 * Implements purchaser tax-item handling on the bi-backed PurchaserStructureMapper.
 * invoiceTaxDetail fills each item's tax-rate classes from the conversion table and its company
 * name from the company lookup, then saves the whole list in one batch call. update and query pass
 * a raw sql string to the mapper, and query also turns the returned rows into an xlsx workbook
 * streamed into the current HTTP response. update and query catch failures and return them as a
 * failed XResult holding the stack trace text, while invoiceTaxDetail lets exceptions propagate.
 */
package com.calnelor.local.crpower.openapi.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crpower.openapi.entity.CompanyEntity;
import com.calnelor.local.crpower.openapi.entity.PurchaserStructureConvertEntity;
import com.calnelor.local.crpower.openapi.entity.PurchaserStructureEntity;
import com.calnelor.local.crpower.openapi.mapper.PurchaserStructureMapper;
import com.calnelor.local.crpower.openapi.service.PurchaserStructureConvertService;
import com.calnelor.local.crpower.openapi.service.PurchaserStructureService;
import com.calnelor.local.crpower.openapi.util.XlsxUtils;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * <p>
 * 发票税 服务实现类
 * </p>
 *
 */
@Service("purchaserStructureService")
public class PurchaserStructureServiceImpl extends ServiceImpl<PurchaserStructureMapper, PurchaserStructureEntity> implements PurchaserStructureService {
    private static final Logger log = LoggerFactory.getLogger(PurchaserStructureServiceImpl.class);

    @Autowired
    private PurchaserStructureConvertService purchaserStructureConvertService;

    @Override
    public XResult invoiceTaxDetail(List<PurchaserStructureEntity> list) {
        // A null or empty list skips both the lookups and the save, yet still reports success.
        if (CollectionUtils.isNotEmpty(list)) {
            list.forEach(item -> {
                // getOne with default settings throws if subject_code and sub_code match more than
                // one conversion row; no match leaves the rate classes unchanged.
                PurchaserStructureConvertEntity purchaserStructureConvertEntity =
                        purchaserStructureConvertService.getOne(new QueryWrapper<PurchaserStructureConvertEntity>()
                                .eq("subject_code", item.getSubjectCode())
                                .eq("sub_code", item.getSubCode())
                );
                if (purchaserStructureConvertEntity != null) {
                    item.setTaxrateLargeclass(purchaserStructureConvertEntity.getTaxrateLargeclass());
                    item.setTaxrateSubclass(purchaserStructureConvertEntity.getTaxrateSubclass());
                }
                // Each item costs two lookups, so a list of n items makes 2n queries before the
                // single save.
                CompanyEntity companyEntity = getBaseMapper().queryByTaxNo(item.getTaxNum());
                if (companyEntity != null) {
                    item.setCompanyName(companyEntity.getPurchaserName());
                }
            });
            // The batch save runs only after every item is enriched, so a lookup failure partway
            // through saves nothing from this call.
            getBaseMapper().savePurchaserTaxItem(list);
        }

        return XResult.ok("处理成功");
    }

    @Override
    public XResult update(String sql) {
        try {
            getBaseMapper().update(sql);
        } catch (Exception e) {
            // The error goes back to the caller as the full stack trace text instead of being
            // thrown.
            return XResult.fail(printStackTraceToString(e));
        }
        return XResult.ok();
    }

    @Override
    public XResult query(String sql) {
        try {
            List<Map<String, Object>> fileList = getBaseMapper().query(sql);

            // Empty arrays are the defaults, so an empty or null result still reaches createXlsx,
            // just with no columns.
            String[] titles = new String[]{};
            String[] propertys = new String[]{};
            int count = 0;
            if(fileList!= null && fileList.size() > 0){
                Map<String, Object> map = fileList.get(0);
                // Column titles are the keys of the first row in that map's iteration order; for
                // example, a first row whose keys iterate as id, name gives titles [id, name].
                titles = new String[map.size()];
                Iterator<String> it=  map.keySet().iterator();
                while(it.hasNext()){
                    titles[count++] =it.next();
                }
                // Titles and property names share one array, so each column reads the row value
                // stored under its own header key.
                propertys = titles;
            }

            String filename = "导出列表";

            Workbook wb = XlsxUtils.createXlsx(filename, titles, propertys, fileList, new XlsxUtils.CellValueInterceptor() {
                @Override
                public Object handler(String property, Object value) {

                    return value;
                }
            });

            //导出excel
            ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            // Outside a servlet request thread the request attributes are null, so this call fails
            // and the catch below returns a failed result.
            HttpServletResponse response = servletRequestAttributes.getResponse();
            OutputStream output = response.getOutputStream();
            // The file name is encoded to GBK bytes and reread as ISO-8859-1, so its non-ASCII
            // bytes pass through the header unchanged.
            response.setHeader("Content-Disposition", "attachment;filename=" + new String((filename + ".xlsx").getBytes("gbk"), "ISO-8859-1"));
            response.setContentType("application/msexcel");
            // The workbook is written straight to the response stream, and the method still
            // returns an XResult afterwards.
            wb.write(output);
            IOUtils.closeQuietly(output);
        } catch (Exception e) {
            return XResult.fail(printStackTraceToString(e));
        }
        return XResult.ok();
    }

    /**
     * Captures a throwable's printed stack trace, cause chain included, as one string.
     */
    public static String printStackTraceToString(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw, true));
        return sw.getBuffer().toString();
    }
}
