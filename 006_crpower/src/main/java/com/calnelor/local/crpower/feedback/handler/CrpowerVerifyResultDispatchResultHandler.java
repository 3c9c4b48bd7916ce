/*
 * Forwards verification result data to the SSDP service, keyed by an origin code. The code is read
 * from the entity held by the statistics aspect for the current call. When that code is empty, a
 * fixed default key is used instead.
 */
package com.calnelor.local.crpower.feedback.handler;

import org.apache.commons.lang3.StringUtils;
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
public class CrpowerVerifyResultDispatchResultHandler implements VerifyResultDispatchResultHandler {

	private static final Logger log = LoggerFactory.getLogger(CrpowerVerifyResultDispatchResultHandler.class);

	@Autowired
	private SsdpService ssdpService;

	@Autowired
	private StatInvVerifyResultAspect statInvVerifyResultAspect;

	@Override
	public XResult execute(XResult request, Object data) {
		// The aspect's value is cast to StatInvVerifyResultEntity, so any other type there fails
		// with a ClassCastException before dispatch.
		String originCode = ((StatInvVerifyResultEntity) statInvVerifyResultAspect.get()).getOriginCode();
		// StringUtils.isEmpty is true for both null and "", so either case falls back to the
		// default key.
		if(StringUtils.isEmpty(originCode)) {
			originCode = "verifyResult";
		}
		// The incoming request result is not passed on; the caller gets whatever the SSDP service
		// returns for this key and data.
		return ssdpService.execute(originCode, data);
	}

}
