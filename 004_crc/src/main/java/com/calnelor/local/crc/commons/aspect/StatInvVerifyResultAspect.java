package com.calnelor.local.crc.commons.aspect;

import com.calnelor.local.base.aspect.XSpELContext;
import com.calnelor.local.crc.commons.domain.StatInvAbstractEntity;
import com.calnelor.local.crc.commons.domain.StatInvVerifyResultEntity;
import com.calnelor.local.crc.commons.mapper.StatInvVerifyResultMapper;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Stores a stat row per verify result call. During the call the row's entity is held for this
 * thread, so handlers can read and set it (e.g. its origin code) through {@link #get()}.
 */
@Aspect
@Component
public class StatInvVerifyResultAspect extends StatInvAbstractAspect {

    private static final ThreadLocal<StatInvAbstractEntity> CURRENT = new ThreadLocal<>();

    @Autowired
    private StatInvVerifyResultMapper verifyResultMapper;

    /**
     * The entity of the verify result call running on this thread, or null outside one.
     */
    public StatInvAbstractEntity get() {
        return CURRENT.get();
    }

    @Around("@annotation(anno)")
    public Object verifyResult(ProceedingJoinPoint joinPoint, StatInvVerifyResult anno) throws Throwable {
        StatInvVerifyResultEntity entity = toEntity(new StatInvVerifyResultEntity(), new XSpELContext(joinPoint),
                anno.identify(), anno.amount(), "");
        CURRENT.set(entity);
        try {
            return proceed(joinPoint, entity, verifyResultMapper);
        } finally {
            CURRENT.remove();
        }
    }
}
