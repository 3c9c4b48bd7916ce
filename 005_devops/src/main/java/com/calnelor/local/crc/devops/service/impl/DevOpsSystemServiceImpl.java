/*
 * Loads the devops menu from a classpath JSON file and authenticates against one configured
 * account, issuing and checking signed tokens. The account is bound from local.devops through
 * setXUserBean, and it must be set before executeLogin runs, because that method dereferences it.
 * executeLogin signs an HS512 JWT with a key that this instance generates for itself, and
 * isAdminToken checks tokens with that same key. As a result, tokens issued before a restart, or
 * by another instance, fail verification.
 */
package com.calnelor.local.crc.devops.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XDateUtils;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.base.util.XUuidUtils;
import com.calnelor.local.crc.devops.domain.LoginUser;
import com.calnelor.local.crc.devops.domain.MenuItem;
import com.calnelor.local.crc.devops.domain.XUserBean;
import com.calnelor.local.crc.devops.service.DevOpsSystemService;

import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.impl.DefaultJwtBuilder;
import io.jsonwebtoken.impl.crypto.MacProvider;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.util.StreamUtils;

@Service
@ConfigurationProperties(prefix = "local.devops")
public class DevOpsSystemServiceImpl implements DevOpsSystemService {

    /**
     * Classpath path of the menu JSON; setMeunItemsJson can override it through the local.devops
     * binding.
     */
    private String meunItemsJson="devops/menu_items.json";

    /**
     * The only account that logins are compared against; it comes from configuration, never from
     * the request.
     */
    private XUserBean xUserBean;

    /** Signs this process's login tokens. */
    private final Key tokenKey = MacProvider.generateKey();

    @Override
    public List<MenuItem> getMenuItems() throws IOException {
        final ClassPathResource resource = new ClassPathResource(meunItemsJson);
        try (InputStream is = resource.getInputStream()) {
            final String menuJson = StreamUtils.copyToString(is, StandardCharsets.UTF_8);
            // Parses the file as a JSON array of MenuItem. A missing file makes getInputStream
            // throw IOException, which reaches the caller.
            return JSONObject.parseArray(menuJson, MenuItem.class);
        }
    }

    @Override
    public XResult executeLogin(XUserBean xUserBean) throws IOException {
        // The username match ignores case. A null username in the request makes equalsIgnoreCase
        // return false, so the request fails here without throwing.
        if(!this.xUserBean.getUsername().equalsIgnoreCase(xUserBean.getUsername())){
            return XResult.fail("The username is incorrect.");
        }
        final String password = xUserBean.getPassword();
        // A null password is rejected before getBytes is called. MessageDigest.isEqual compares
        // the UTF-8 bytes in time that does not depend on where they first differ.
        if(password == null || !MessageDigest.isEqual(this.xUserBean.getPassword().getBytes(StandardCharsets.UTF_8),
                password.getBytes(StandardCharsets.UTF_8))){
            return XResult.fail("The password is incorrect. Please retype your password. ");
        }
        LoginUser loginUser=new LoginUser();
        loginUser.setUserId(this.xUserBean.getUserId());
        loginUser.setNickName(this.xUserBean.getNickName());
        loginUser.setUserName(this.xUserBean.getUsername());
        // The subject is the configured user id and the token gets a fresh id from uuid32. The
        // admin claim is stored as the string "true" or "false", which isAdminToken compares
        // against. The token expires 8 hours after issue, so one issued at 09:00 expires at 17:00.
        String token=new DefaultJwtBuilder().setSubject(this.xUserBean.getUserId().toString())
                .setId(XUuidUtils.uuid32())
                .claim("name",loginUser.getUserName())
                .claim("admin",this.xUserBean.isAdmin() + "")
                .setIssuedAt(XDateUtils.toDate(LocalDateTime.now()))
                .setExpiration(XDateUtils.toDate(LocalDateTime.now().plusHours(8)))
                .signWith(SignatureAlgorithm.HS512, tokenKey)
                .compact();
        // The response data carries the user object under "user" and the signed token under
        // "token".
        return XResult.ok("登录成功").setData(new JSONObject().fluentPut("user",loginUser).fluentPut("token",token));
    }

    @Override
    public boolean isAdminToken(String token) {
        try {
            // parseClaimsJws checks both signature and expiry. An expired, altered or foreign-key
            // token throws JwtException, and a null or empty token throws
            // IllegalArgumentException, and both give false. Only the exact string "true" passes.
            return "true".equals(Jwts.parser().setSigningKey(tokenKey).parseClaimsJws(token).getBody().get("admin"));
        } catch (JwtException | IllegalArgumentException e) {
            return false;
        }
    }

    public void setMeunItemsJson(final String meunItemsJson) {
        this.meunItemsJson = meunItemsJson;
    }

    public void setXUserBean(final XUserBean xUserBean) {
        this.xUserBean = xUserBean;
    }
}
