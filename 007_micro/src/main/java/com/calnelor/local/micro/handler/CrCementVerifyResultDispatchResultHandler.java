/*
 * Forwards a dispatched verification result to SsdpService under a key built from the current
 * call's statistics entity. The entity comes from StatInvVerifyResultAspect.get(), and this code
 * casts it to StatInvVerifyResultEntity. It therefore depends on the aspect supplying such an
 * entity when execute runs.
 */
package com.calnelor.local.micro.handler;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.aspect.StatInvVerifyResultAspect;
import com.calnelor.local.crc.commons.domain.StatInvVerifyResultEntity;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchResultHandler;
import com.calnelor.local.ssdp.service.SsdpService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CrCementVerifyResultDispatchResultHandler implements VerifyResultDispatchResultHandler {
    private static final Logger log = LoggerFactory.getLogger(CrCementVerifyResultDispatchResultHandler.class);
    @Autowired
    private SsdpService ssdpService;
    @Autowired
    private StatInvVerifyResultAspect statInvVerifyResultAspect;

    public XResult execute(XResult request, Object result) {
        StatInvVerifyResultEntity entity = (StatInvVerifyResultEntity) statInvVerifyResultAspect.get();
        // The origin code is appended to a fixed prefix, so an origin code of "01" gives the key
        // "verifyResult01".
        String originCode = "verifyResult"+entity.getOriginCode();
        log.info("originCode:{}",originCode);
        return ssdpService.execute(originCode,result);
    }
}
