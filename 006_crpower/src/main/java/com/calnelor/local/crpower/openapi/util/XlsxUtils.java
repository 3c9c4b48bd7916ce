/*
 * Builds a streaming xlsx workbook with one sheet. Row 0 holds the filename as a centred title
 * merged across the header columns, row 1 holds the titles, and each entity fills one row from row
 * 2 on. Cell values are read by key from a Map or as a bean property through PropertyUtils. An
 * optional CellValueInterceptor can rework each value, and every value is written as a string. The
 * workbook is returned for the caller to write out.
 */
package com.calnelor.local.crpower.openapi.util;

import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class XlsxUtils {

    public static Workbook createXlsx(String filename, String[] titles, String[] propertys, List<?> entitys) throws Exception {
        return createXlsx(filename, titles, propertys, entitys, null);
    }

    public static Workbook createXlsx(String filename, String[] titles, String[] propertys, List<?> entitys, CellValueInterceptor interceptor) throws Exception {
        // SXSSF keeps only the last 1000 rows in memory and flushes older ones to temporary
        // storage, so a flushed row cannot be revisited.
        Workbook hwk = new SXSSFWorkbook(1000);

        /**
         * 创建新的表格
         */
        Sheet sheet = hwk.createSheet(filename);
        /**
         * 表头
         */
        Row row1 = sheet.createRow(0);//第一个开始的地方是零
        Cell cell = row1.createCell(0);

        /**
         * 创建表格头
         */
        cell.setCellValue(filename);//标题内容
        // The merge spans columns 0 to titles.length-1, so 5 titles merge A1:E1. Math.max keeps
        // the end column at 0 when titles is empty.
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, Math.max(titles.length - 1, 0)));//合并单元格
        cell.setCellStyle(hwk.createCellStyle());//标题单独的样式, 不改默认样式
        cell.getCellStyle().setAlignment(CellStyle.ALIGN_CENTER);//设置标题居中

        /**
         * 创建标题数据
         */
        Row row2 = sheet.createRow(1);//第二行
        for (int i = 0; i < titles.length; i++) {
            Cell cell1 = row2.createCell(i);
            cell1.setCellValue(titles[i]);
        }

        /**
         * 创建内容数据
         */
        for (int i = 0; i < entitys.size(); i++) {
            // The offset of 2 skips the title and header rows, so entity 0 is written to Excel row
            // 3.
            Row row3 = sheet.createRow(i + 2);
            Object entity = entitys.get(i);
            // The column count follows propertys, not titles. Any property beyond the titles gets
            // a column with no header.
            for (int j = 0; j < propertys.length; j++) {
                Cell cell2 = row3.createCell(j);
                cell.getCellStyle().setAlignment(CellStyle.ALIGN_CENTER);//设置标题居中
                Object val = null;
                if (entity instanceof Map) {
                    Map map = (Map) entity;
                    // A missing key yields null, which ends up as an empty cell.
                    val = map.get(propertys[j]);
                } else {
                    // PropertyUtils resolves the getter by name. A property it cannot read raises
                    // an exception that propagates out of createXlsx.
                    val = PropertyUtils.getProperty(entity, propertys[j]);
                }
                // The interceptor receives the property name and the raw value, and its return
                // value replaces that value.
                Object text = interceptor == null ? val : interceptor.handler(propertys[j], val);
                // Numbers and dates are stored as their String.valueOf text, not as numeric cells.
                cell2.setCellValue(text == null ? "" : String.valueOf(text));
            }
        }
        return hwk;
    }

    public interface CellValueInterceptor {

        Object handler(String propertyName, Object value);

    }

}
