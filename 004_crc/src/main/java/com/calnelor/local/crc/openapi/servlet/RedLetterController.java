/*
 * Exposes a POST queryRedLetter endpoint under the configured servlet path that logs the JSON body
 * and passes it unchanged to RedLetterService, returning that service's result. It relies on the
 * shared common Ssdp codes rather than endpoint-specific ones.
 */
package com.calnelor.local.crc.openapi.servlet;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.service.RedLetterService;
import com.calnelor.local.ssdp.servlet.Ssdp;
import com.calnelor.local.ssdp.servlet.SsdpParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${local.servlet.path}")
public class RedLetterController {

    private static final Logger log = LoggerFactory.getLogger(RedLetterController.class);


    @Autowired
    private RedLetterService redLetterService;

    /**
     * The Ssdp name is a literal here, and all four codes read the common property keys, so
     * changing them also affects any other endpoint that reads those keys.
     */
    @PostMapping(value = "/queryRedLetter")
    @Ssdp(name = "queryRedLetter", failureCode = "${local.servlet.ssdp.common.failureCode}",
            failureDesc = "${local.servlet.ssdp.common.failureDesc}",
            successCode = "${local.servlet.ssdp.common.successCode}",
            successDesc = "${local.servlet.ssdp.common.successDesc}")
    public XResult queryRedLetter(@SsdpParam @RequestBody JSONObject params) {
        log.info("queryRedLetter params：{}", params.toJSONString());
        // The body reaches the service without any unwrapping.
        return redLetterService.queryRedLetter(params);
    }
}
