/*
 * Runs InvoiceAutoAuthServiceImpl.dealResult against a MariaDB schema loaded from crc_tables.sql,
 * with only the datasource, MyBatis-Plus, the mappers and two service classes in the context. The
 * auto-auth list property names the result codes that get recorded. Each test method starts from
 * empty auto-auth and auth-request tables because the Sql statements delete both before it runs.
 * The tests trace how a listed code creates a row, a repeat raises its counter, code 1 removes it,
 * and where a missing tax period comes from.
 */
package com.calnelor.local.crc.openapi.service.impl;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.autoconfigure.MybatisPlusAutoConfiguration;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.StatInvAuthRequestEntity;
import com.calnelor.local.crc.commons.mapper.InvoiceAutoAuthMapper;
import com.calnelor.local.crc.commons.mapper.StatInvAuthRequestMapper;
import com.calnelor.local.crc.commons.service.impl.StatInvAuthRequestServiceImpl;
import com.calnelor.local.crc.openapi.domain.InvoiceAutoAuthRequest;

import java.time.LocalDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.jdbc.Sql;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * Runs on the MariaDB database crc_test with the module's own tables.
 */
@RunWith(SpringRunner.class)
@ContextConfiguration(classes = InvoiceAutoAuthServiceImplTest.Config.class)
@TestPropertySource(properties = {
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/crc_test?createDatabaseIfNotExist=true",
        "spring.datasource.username=root",
        "openapi.auto.auth.request.list=90001,900020"})
@Sql(scripts = "classpath:sql/crc/crc_tables.sql",
        statements = {"delete from T_INVOICE_AUTO_AUTH_REQUEST", "delete from T_STAT_INV_AUTH_REQUEST"})
public class InvoiceAutoAuthServiceImplTest {

    // Minimal context holding only what dealResult and the auth-request lookup need, rather than
    // the whole application.
    @Configuration
    @ImportAutoConfiguration({DataSourceAutoConfiguration.class, MybatisPlusAutoConfiguration.class})
    @MapperScan(basePackageClasses = InvoiceAutoAuthMapper.class)
    @Import({InvoiceAutoAuthServiceImpl.class, StatInvAuthRequestServiceImpl.class})
    static class Config {
    }

    @Autowired
    private InvoiceAutoAuthServiceImpl service;

    @Autowired
    private StatInvAuthRequestMapper statInvAuthRequestMapper;

    // Every result carries the same invoice code and number, with only the code and tax period
    // varying, so all calls in a test target the same row.
    private static XResult authResult(String code, String taxPeriod) {
        return XResult.of(code, "msg", new JSONObject().fluentPut("invoiceCode", "0000000100")
                .fluentPut("invoiceNo", "00000001").fluentPut("authTaxPeriod", taxPeriod));
    }

    @Test
    public void listedCodeWithTaxPeriodIsRecordedThenCountedUntilCodeOne() {
        // 800002 is not in the configured list, so nothing is stored.
        service.dealResult(authResult("800002", "202401"));
        assertEquals(0, service.count());

        // The first listed code creates the row with counter 0 and the result's tax period.
        service.dealResult(authResult("90001", "202401"));
        InvoiceAutoAuthRequest saved = service.getOne(null);
        assertEquals(Integer.valueOf(0), saved.getAutoRequestCount());
        assertEquals("202401", saved.getTaxPeriod());

        // A second listed code for the same invoice updates the single row: the counter goes from
        // 0 to 1 and the stored code becomes 900020.
        service.dealResult(authResult("900020", "202401"));
        saved = service.getOne(null);
        assertEquals(1, service.count());
        assertEquals(Integer.valueOf(1), saved.getAutoRequestCount());
        assertEquals("900020", saved.getCode());

        // Code 1 deletes the row; a second code 1 with no row present changes nothing and does not
        // fail.
        service.dealResult(authResult("1", "202401"));
        assertEquals(0, service.count());
        service.dealResult(authResult("1", "202401"));
        assertEquals(0, service.count());
    }

    @Test
    public void missingTaxPeriodComesFromNewestAuthRequestAndCodeOneRemoves() {
        // With no tax period in the result and no auth request on record, even a listed code
        // stores nothing.
        service.dealResult(authResult("90001", null));
        assertEquals(0, service.count());

        // Two auth requests for this invoice a day apart; the tax period of the newer time stamp
        // is the one taken.
        statInvAuthRequestMapper.insert(authRequest("202401", LocalDateTime.now().minusDays(1)));
        statInvAuthRequestMapper.insert(authRequest("202402", LocalDateTime.now()));
        service.dealResult(authResult("90001", null));
        assertEquals("202402", service.getOne(null).getTaxPeriod());

        // Code 1 still removes the row after the auth requests are gone and with no tax period, so
        // removal does not need a period.
        statInvAuthRequestMapper.delete(null);
        service.dealResult(authResult("1", null));
        assertEquals(0, service.count());
    }

    private static StatInvAuthRequestEntity authRequest(String taxPeriod, LocalDateTime timeStamp) {
        StatInvAuthRequestEntity entity = new StatInvAuthRequestEntity();
        entity.setInvoiceCode("0000000100");
        entity.setInvoiceNo("00000001");
        entity.setTaxPeriod(taxPeriod);
        entity.setTimeStamp(timeStamp);
        return entity;
    }
}
