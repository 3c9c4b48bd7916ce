/*
 * Handles a verification result just before it is passed on. It picks an origin code for the
 * result, sets it on the object returned by statInvVerifyResultAspect.get(), and then hands off to
 * the parent doDispatch. The origin code comes from stored keys built from the invoice code and
 * number when any are found, and those keys are deleted once read. Otherwise it comes from the
 * stored verification request record, falling back to "verifyResult".
 */
package com.calnelor.local.crc.feedback.expired;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.redis.expired.XRedisKeyExpiredConsts;
import com.calnelor.local.base.redis.service.RedisService;
import com.calnelor.local.base.redis.service.XRedisKeyExpiredService;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.aspect.StatInvVerifyResultAspect;
import com.calnelor.local.crc.commons.domain.StatInvVerifyRequestEntity;
import com.calnelor.local.crc.commons.service.StatInvVerifyRequestService;
import com.calnelor.local.crc.feedback.domain.InvoiceVerifyMain;
import com.calnelor.local.crc.feedback.domain.InvoiceVerifyResult;
import com.calnelor.local.crc.feedback.event.listener.VerifyResultEventHandler;

import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 接收redis过期key事件处理
 */
@Component
@ConditionalOnProperty(prefix = XRedisKeyExpiredConsts.CONFIG_PREFIX, name = "enabled", havingValue = "true")
public class XVerifyExpirationHandler extends VerifyResultEventHandler {

    private static final Logger log = LoggerFactory.getLogger(XVerifyExpirationHandler.class);

    @Autowired
    private RedisService redisService;

    @Autowired
    private XRedisKeyExpiredService xRedisKeyExpiredService;

    @Autowired
    private StatInvVerifyResultAspect statInvVerifyResultAspect;
    @Autowired
    private StatInvVerifyRequestService statInvVerifyRequestService;
    @Override
    public XResult doDispatch(XResult request, InvoiceVerifyResult invoiceVerifyResult) {
        InvoiceVerifyMain invoiceMain = invoiceVerifyResult.getInvoiceMain();
        // Builds the lookup key, e.g. code 1100 and number 123 give "veri_1100_123_"; the code
        // below reads whatever follows this last underscore in a stored key as the origin code.
        String key = String.format("veri_%s_%s_", invoiceMain.getInvoiceCode(), invoiceMain.getInvoiceNo());
        try {
            log.info("DispatchRedisKey:{}", key);

            Set<String> rkeys = xRedisKeyExpiredService.keys(key);
            if(CollectionUtils.isEmpty(rkeys)){
                log.info("redis中获取key{}为空，尝试在从数据库中获取验真请求记录", key);
                StatInvVerifyRequestEntity statInvVerifyRequestEntity = statInvVerifyRequestService.queryByCodeAndNo(invoiceVerifyResult.getInvoiceMain().getInvoiceNo(), invoiceVerifyResult.getInvoiceMain().getInvoiceCode());
                log.info("查询验真请求记录：{}", JSON.toJSONString(statInvVerifyRequestEntity));
                // Default used when no record is found or when the record's origin code is null or
                // empty.
                String originCode="verifyResult";
                if (statInvVerifyRequestEntity!=null && StringUtils.isNotEmpty(statInvVerifyRequestEntity.getOriginCode())){
                    originCode=statInvVerifyRequestEntity.getOriginCode();
                }
                statInvVerifyResultAspect.get().setOriginCode(originCode);
            }else{
                // Only the first key returned decides the origin code, though every returned key
                // is deleted on the next line.
                String rkey = rkeys.iterator().next();
                // 清除
                rkeys.forEach(redisService::del);
                // The limit of 4 keeps any later underscores inside the last part:
                // "veri_1100_123_AB_C" splits into veri, 1100, 123 and "AB_C", so the origin code
                // is "AB_C". A key with fewer than three underscores makes strings[3] throw, which
                // the catch below logs.
                String[] strings = rkey.split("_", 4);
                statInvVerifyResultAspect.get().setOriginCode(strings[3]);
            }
            log.info("验真结果下发originCode为：{}",statInvVerifyResultAspect.get().getOriginCode());
        } catch (Exception e) {
            // Any failure while choosing the origin code is only logged, so the parent dispatch
            // below still runs for every result.
            log.error("验真结果监听异常", e);
        }
        return super.doDispatch(request, invoiceVerifyResult);
    }
}
