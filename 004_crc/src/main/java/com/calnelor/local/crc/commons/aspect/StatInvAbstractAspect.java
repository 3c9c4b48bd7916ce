/*
 * Shared steps of the stat aspects. toEntity fills an entity's common columns by evaluating the
 * annotation's SpEL templates against the intercepted call, and proceed runs that call and then
 * passes the entity to an async insert. Subclasses build the entity before calling proceed, so the
 * templates are evaluated before the intercepted method runs.
 */
package com.calnelor.local.crc.commons.aspect;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.local.base.aspect.XSpELContext;
import com.calnelor.local.base.core.XAsyncService;
import com.calnelor.local.base.trace.TraceIdUtils;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.StatInvAbstractEntity;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Fills the common stat columns from the annotation's SpEL templates and stores the row after the
 * call, with the call's result code and message.
 */
public abstract class StatInvAbstractAspect {

    @Autowired
    private XAsyncService xAsyncService;

    /**
     * Amounts are set only when an amount annotation is given; passing null leaves the three
     * amount columns unset. The trace id and timestamp are taken at interception time, in the
     * calling thread.
     */
    protected <E extends StatInvAbstractEntity> E toEntity(E entity, XSpELContext context,
            StatInvIdentity identify, StatInvAmount amount, String originCode) {
        entity.setInvoiceCode(context.getValue(identify.invoiceCode(), String.class));
        entity.setInvoiceNo(context.getValue(identify.invoiceNo(), String.class));
        entity.setInvoiceStatus(context.getValue(identify.invoiceStatus(), String.class));
        entity.setInvoiceType(context.getValue(identify.invoiceType(), String.class));
        if (amount != null) {
            entity.setAmountWithoutTax(context.getValue(amount.amountWithoutTax(), BigDecimal.class));
            entity.setAmountWithTax(context.getValue(amount.amountWithTax(), BigDecimal.class));
            entity.setTaxAmount(context.getValue(amount.taxAmount(), BigDecimal.class));
        }
        entity.setOriginCode(context.getValue(originCode, String.class));
        entity.setTraceId(TraceIdUtils.getTraceId());
        entity.setTimeStamp(LocalDateTime.now());
        return entity;
    }

    /**
     * The row is stored in finally, so it is written whether the call returns or throws. Code and
     * msg are filled only when the result is an XResult, so a thrown exception or a different
     * return type leaves them unset. The msg is cut to 1000 characters before the insert is handed
     * to xAsyncService.runAsync.
     */
    protected <E extends StatInvAbstractEntity> Object proceed(ProceedingJoinPoint joinPoint, E entity,
            BaseMapper<E> mapper) throws Throwable {
        Object result = null;
        try {
            result = joinPoint.proceed();
            return result;
        } finally {
            if (result instanceof XResult) {
                entity.setCode(((XResult) result).getCode());
                entity.setMsg(StringUtils.truncate(((XResult) result).getMsg(), 1000));
            }
            xAsyncService.runAsync(mapper::insert, entity);
        }
    }
}
