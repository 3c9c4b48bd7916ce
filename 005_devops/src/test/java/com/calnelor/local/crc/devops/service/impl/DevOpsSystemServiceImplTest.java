/*
 * Checks DevOpsSystemServiceImpl.executeLogin against one configured account, and isAdminToken
 * against the token a successful login returns. The service is built by Spring Boot's Binder from
 * local.devops properties, so the account comes from configuration without a running context. A
 * successful login yields the user and a JWT whose claims carry the user id as subject, the name,
 * the admin flag and a future expiry. A wrong name and a wrong password each fail with their own
 * message.
 */
package com.calnelor.local.crc.devops.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.devops.domain.LoginUser;
import com.calnelor.local.crc.devops.domain.XUserBean;

import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.impl.DefaultJwtBuilder;
import io.jsonwebtoken.impl.crypto.MacProvider;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.context.properties.source.MapConfigurationPropertySource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DevOpsSystemServiceImplTest {

    private DevOpsSystemServiceImpl service;

    @Before
    public void bindConfiguredUser() {
        // Relaxed binding maps keys such as user-id and nick-name onto the bound instance's
        // xUserBean fields.
        Map<String, String> props = new HashMap<>();
        props.put("local.devops.x-user-bean.username", "admin");
        props.put("local.devops.x-user-bean.password", "s3cret");
        props.put("local.devops.x-user-bean.user-id", "7");
        props.put("local.devops.x-user-bean.nick-name", "Ops");
        props.put("local.devops.x-user-bean.admin", "true");
        service = new Binder(new MapConfigurationPropertySource(props))
                .bind("local.devops", Bindable.ofInstance(new DevOpsSystemServiceImpl())).get();
    }

    private static XUserBean login(String username, String password) {
        XUserBean bean = new XUserBean();
        bean.setUsername(username);
        bean.setPassword(password);
        return bean;
    }

    @Test
    public void rightUserAndPasswordLogsIn() throws Exception {
        // The upper-case name still matches, so the name check ignores case; the other test shows
        // the password check does not.
        XResult result = service.executeLogin(login("ADMIN", "s3cret"));
        assertTrue(result.isOk());
        assertEquals("登录成功", result.getMsg());
        JSONObject data = result.getData();
        LoginUser user = (LoginUser) data.get("user");
        assertEquals("admin", user.getUserName());
        assertEquals("Ops", user.getNickName());
        assertEquals(Integer.valueOf(7), user.getUserId());
        // The middle part of the token is Base64url-decoded to read the claims directly, without
        // verifying the signature.
        String[] token = data.getString("token").split("\\.");
        JSONObject claims = JSONObject.parseObject(new String(java.util.Base64.getUrlDecoder().decode(token[1]), "UTF-8"));
        assertEquals("7", claims.getString("sub"));
        assertEquals("admin", claims.getString("name"));
        assertEquals("true", claims.getString("admin"));
        // exp is in seconds, hence the comparison with the current milliseconds divided by 1000.
        assertTrue(claims.getLongValue("exp") > System.currentTimeMillis() / 1000);
        assertTrue(service.isAdminToken(data.getString("token")));
        // Tokens with the same claims but no signature, or signed with a freshly generated key,
        // must be rejected, so isAdminToken checks the signature and not only the admin claim.
        String unsigned = new DefaultJwtBuilder().setSubject("7").claim("admin", "true").compact();
        assertFalse(service.isAdminToken(unsigned));
        String otherKey = new DefaultJwtBuilder().setSubject("7").claim("admin", "true")
                .signWith(SignatureAlgorithm.HS512, MacProvider.generateKey()).compact();
        assertFalse(service.isAdminToken(otherKey));
    }

    @Test
    public void wrongUserOrPasswordFailsWithItsOwnText() throws Exception {
        XResult wrongUser = service.executeLogin(login("nobody", "s3cret"));
        XResult wrongPassword = service.executeLogin(login("admin", "S3CRET"));
        // A null password fails with the same message as a wrong one.
        XResult noPassword = service.executeLogin(login("admin", null));
        assertFalse(wrongUser.isOk());
        assertFalse(wrongPassword.isOk());
        assertFalse(noPassword.isOk());
        assertEquals("The username is incorrect.", wrongUser.getMsg());
        assertEquals("The password is incorrect. Please retype your password. ", wrongPassword.getMsg());
        assertEquals(wrongPassword.getMsg(), noPassword.getMsg());
    }
}
