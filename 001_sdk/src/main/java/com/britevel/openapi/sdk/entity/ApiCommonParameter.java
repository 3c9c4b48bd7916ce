/*
 * Mutable bean for one gateway call: the common parameters that are signed, the secrets and keys
 * for MD5 or RSA signing and DES or one-time-pad encryption, the business payload, RESTful path
 * and query parts, extra headers, and the user-token or refresh-token request. ConvertUtil and
 * XmlUtil read it to build the sorted sign string, the Base64 URL parameter and the API_ATTRS
 * element. The test shows SysClient.post leaving the encrypted payload in requestDate afterwards,
 * so an instance reflects the last call made with it.
 */
package com.britevel.openapi.sdk.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.britevel.openapi.sdk.common.CommonEnum;
import com.britevel.openapi.sdk.common.Constants;

import java.util.Map;

/**
 * 调用网关的公共参数
 */
public class ApiCommonParameter {

    /**
     * generateMap collects appSubId through sysID, except sign, plus requestDate; any of these
     * left null is simply absent from the sign string and from the XML attributes.
     */
    private String appSubId;
    private String appToken;
    private String apiID;
    private String apiVersion;
    private String timeStamp;
    /**
     * Optional: a null value drops SIGN_METHOD from the map, and the test posts with none set and
     * still gets success.
     */
    private CommonEnum.SignMethodEnum signMethod;
    /**
     * Never part of generateMap, so it is not fed into its own sign string; XmlUtil.bean2xml adds
     * it back as a separate element.
     */
    private String sign;
    private String partnerID;
    private String sysID;
    /** MD5签名秘钥 */
    private String signSecret;
    /** RSA签名私钥 */
    private String privateKey;
    /** 报文DES秘钥 */
    private String msgSecret;
    /** 一次一密的DES秘钥 */
    private String randomSecret;
    /** 一次一密时加密randomSecret的网关公钥 */
    private String serverRsaPublickey;
    /** 业务报文 */
    private String requestDate;
    /** RESTFUL地址后缀 */
    private String urlPath;
    /** RESTFUL地址参数 */
    private String urlData;
    private Map<String, String> header;
    private UserTokenRequestBean userTokenRequestBean;
    private RefreshTokenRequestBean refreshTokenRequestBean;

    public String getAppSubId() {
        return appSubId;
    }

    public void setAppSubId(String appSubId) {
        this.appSubId = appSubId;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getApiID() {
        return apiID;
    }

    public void setApiID(String apiID) {
        this.apiID = apiID;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public CommonEnum.SignMethodEnum getSignMethod() {
        return signMethod;
    }

    public void setSignMethod(CommonEnum.SignMethodEnum signMethod) {
        this.signMethod = signMethod;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPartnerID() {
        return partnerID;
    }

    public void setPartnerID(String partnerID) {
        this.partnerID = partnerID;
    }

    public String getSysID() {
        return sysID;
    }

    public void setSysID(String sysID) {
        this.sysID = sysID;
    }

    public String getSignSecret() {
        return signSecret;
    }

    public void setSignSecret(String signSecret) {
        this.signSecret = signSecret;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getMsgSecret() {
        return msgSecret;
    }

    public void setMsgSecret(String msgSecret) {
        this.msgSecret = msgSecret;
    }

    public String getRandomSecret() {
        return randomSecret;
    }

    public String getServerRsaPublickey() {
        return serverRsaPublickey;
    }

    /**
     * Holds the plain payload before a post and, as the test shows, its DES ciphertext under
     * msgSecret afterwards; generateMap signs whatever is here at that moment.
     */
    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public String getUrlData() {
        return urlData;
    }

    public void setUrlData(String urlData) {
        this.urlData = urlData;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public UserTokenRequestBean getUserTokenRequestBean() {
        return userTokenRequestBean;
    }

    public RefreshTokenRequestBean getRefreshTokenRequestBean() {
        return refreshTokenRequestBean;
    }

    /**
     * 用户令牌请求
     */
    public static class UserTokenRequestBean {
        /**
         * fastjson maps these fields to and from the JSON names in Constants rather than the Java
         * names; for example, userID is written under Constants.USER_ID.
         */
        @JSONField(name = Constants.USER_ID)
        private String userID;
        @JSONField(name = Constants.USER_KEY)
        private String userKey;
        @JSONField(name = Constants.OAUTH_SOURCE)
        private String oauthSource;

        public String getUserID() {
            return userID;
        }

        public String getUserKey() {
            return userKey;
        }

        public String getOauthSource() {
            return oauthSource;
        }
    }

    /**
     * 刷新令牌请求
     */
    public static class RefreshTokenRequestBean {
        /**
         * Same naming rule as above: the refresh token travels under Constants.USER_REFRESH_KEY.
         */
        @JSONField(name = Constants.USER_REFRESH_KEY)
        private String refreshToken;

        public String getRefreshToken() {
            return refreshToken;
        }
    }
}
