/*
 * Immutable user-token value that the constructor sets once: access token, type, refresh key,
 * expiry as a long, and scope. No accessors are declared.
 */
package com.britevel.openapi.sdk.entity;

/**
 * 用户令牌
 */
public class Token {

    private final String userAccessToken;
    private final String tokenType;
    private final String userRefreshKey;
    private final long tokenExpires;
    private final String tokenScope;

    public Token(String userAccessToken, String tokenType, String userRefreshKey, long tokenExpires,
                 String tokenScope) {
        this.userAccessToken = userAccessToken;
        this.tokenType = tokenType;
        this.userRefreshKey = userRefreshKey;
        this.tokenExpires = tokenExpires;
        this.tokenScope = tokenScope;
    }
}
