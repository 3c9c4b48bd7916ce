/*
 * Mutable holder for the user details that a successful login returns; the login service fills it
 * from the configured account and puts it in the response next to the token.
 */
package com.calnelor.local.crc.devops.domain;

public class LoginUser {
    private String nickName;
    private String userName;
    /**
     * Boxed, so an id that was never set stays null.
     */
    private Integer userId;

    public LoginUser() {
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserName() {
        return userName;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setNickName(final String nickName) {
        this.nickName = nickName;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public void setUserId(final Integer userId) {
        this.userId = userId;
    }
}
