/*
 * Mutable bean for a console user's credentials and profile: name, password, numeric id, nickname
 * and an admin flag. The login test binds one from local.devops.x-user-bean properties and builds
 * a fresh one per attempt with only name and password set. The admin flag is primitive, so it
 * defaults to false.
 */
package com.calnelor.local.crc.devops.domain;

public class XUserBean {
    private String username;
    private String password;
    private Integer userId;
    private String nickName;
    private boolean admin;

    public XUserBean() {
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setUserId(final Integer userId) {
        this.userId = userId;
    }

    public void setNickName(final String nickName) {
        this.nickName = nickName;
    }

    public void setAdmin(final boolean admin) {
        this.admin = admin;
    }
}
