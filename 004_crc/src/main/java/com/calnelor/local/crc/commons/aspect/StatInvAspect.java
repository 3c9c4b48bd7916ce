/*
 * Around advices, one per stat annotation type. Each builds its entity with toEntity, adds the
 * fields only that type has, and lets proceed run the method and store the row through the
 * matching mapper. Auth requests and verify requests pass an origin template but no amounts. Auth
 * results pass amounts plus purchaser and seller tax numbers, effective tax amount, period and
 * auth status, with no origin template of their own. A method that carries more than one of these
 * annotations gets one row per annotation.
 */
package com.calnelor.local.crc.commons.aspect;

import com.calnelor.local.base.aspect.XSpELContext;
import com.calnelor.local.crc.commons.domain.StatInvAuthRequestEntity;
import com.calnelor.local.crc.commons.domain.StatInvAuthResultEntity;
import com.calnelor.local.crc.commons.domain.StatInvVerifyRequestEntity;
import com.calnelor.local.crc.commons.mapper.StatInvAuthRequestMapper;
import com.calnelor.local.crc.commons.mapper.StatInvAuthResultMapper;
import com.calnelor.local.crc.commons.mapper.StatInvVerifyRequestMapper;

import java.math.BigDecimal;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Stores a stat row per auth request, auth result and verify request call.
 */
@Aspect
@Component
public class StatInvAspect extends StatInvAbstractAspect {

    @Autowired
    private StatInvAuthRequestMapper authRequestMapper;

    @Autowired
    private StatInvAuthResultMapper authResultMapper;

    @Autowired
    private StatInvVerifyRequestMapper verifyRequestMapper;

    @Around("@annotation(anno)")
    public Object authRequest(ProceedingJoinPoint joinPoint, StatInvAuthRequest anno) throws Throwable {
        XSpELContext context = new XSpELContext(joinPoint);
        StatInvAuthRequestEntity entity = toEntity(new StatInvAuthRequestEntity(), context, anno.identify(), null, anno.originCode());
        entity.setTaxPeriod(context.getValue(anno.taxPeriod(), String.class));
        return proceed(joinPoint, entity, authRequestMapper);
    }

    @Around("@annotation(anno)")
    public Object authResult(ProceedingJoinPoint joinPoint, StatInvAuthResult anno) throws Throwable {
        XSpELContext context = new XSpELContext(joinPoint);
        // Unlike the request advices, this one passes the amount templates, and its extra fields
        // are evaluated before proceed, together with the common ones.
        StatInvAuthResultEntity entity = toEntity(new StatInvAuthResultEntity(), context, anno.identify(), anno.amount(), "");
        entity.setPurchaserTaxNo(context.getValue(anno.purchaserTaxNo(), String.class));
        entity.setSellerTaxNo(context.getValue(anno.sellerTaxNo(), String.class));
        entity.setEffectiveTaxAmount(context.getValue(anno.effectiveTaxAmount(), BigDecimal.class));
        entity.setTaxPeriod(context.getValue(anno.taxPeriod(), String.class));
        entity.setAuthStatus(context.getValue(anno.authStatus(), String.class));
        return proceed(joinPoint, entity, authResultMapper);
    }

    /**
     * Verify requests store only the common columns and add no fields of their own.
     */
    @Around("@annotation(anno)")
    public Object verifyRequest(ProceedingJoinPoint joinPoint, StatInvVerifyRequest anno) throws Throwable {
        XSpELContext context = new XSpELContext(joinPoint);
        StatInvVerifyRequestEntity entity = toEntity(new StatInvVerifyRequestEntity(), context, anno.identify(), null, anno.originCode());
        return proceed(joinPoint, entity, verifyRequestMapper);
    }
}
