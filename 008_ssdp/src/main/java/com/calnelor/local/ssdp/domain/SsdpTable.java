/*
 * A plain mutable holder for the settings of one gateway call. It carries the partner and app
 * identity, the gateway and server type, the chain order, the signing method with its secrets and
 * private key, the API id and version, a timestamp and a free remark. Values go in and out only
 * through setters and getters, with no validation, no derived fields and no defaults except
 * busData.
 */
package com.calnelor.local.ssdp.domain;

import com.britevel.openapi.sdk.common.CommonEnum;

/**
 * 电子发票表
 */
public class SsdpTable {

	/** 企业ID */
	private String partnerId;

	/** app主键 */
	private String appId;

	/** appToken */
	private String appToken;

	/** 网关类型 */
	private CommonEnum.GatewayTypeEnum gatewayType;

	/** 服务类型 */
	private CommonEnum.ServerTypeEnum serverType;

	/** 业务参数 */
	private boolean busData = true;

	/** appSubId */
	private String appSubId;

	/** httpId */
	private String httpId;

	/** 接口ID */
	private String apiId;

	/** 自定义系统ID */
	private String sysId;

	/** 链路顺序 */
	private CommonEnum.ChainOrderEnum chainOrder;

	/** 签名方式 */
	private CommonEnum.SignMethodEnum signMethod;

	/** 签名秘钥 */
	private String signSecret;

	/** 业务加密秘钥 */
	private String msgSecret;

	/** API版本 */
	private String apiVersion;

	/** 私钥 */
	private String privateKey;

	/** 时间戳 */
	private String timestamp;

	/* 备注 */
	private String remark;

	/**
	 * The API id and version are stored exactly as given; nothing checks their format or whether
	 * they are present.
	 */
	public void setApiId(String apiId) {
		this.apiId = apiId;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppSubId(String appSubId) {
		this.appSubId = appSubId;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	/**
	 * The chain order, gateway type, server type and sign method come from the SDK's enums and
	 * stay null until they are set.
	 */
	public void setChainOrder(CommonEnum.ChainOrderEnum chainOrder) {
		this.chainOrder = chainOrder;
	}

	public void setGatewayType(CommonEnum.GatewayTypeEnum gatewayType) {
		this.gatewayType = gatewayType;
	}

	public void setHttpId(String httpId) {
		this.httpId = httpId;
	}

	public void setMsgSecret(String msgSecret) {
		this.msgSecret = msgSecret;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	/**
	 * The private key, sign secret and message secret are held as the same String references that
	 * were passed in.
	 */
	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setServerType(CommonEnum.ServerTypeEnum serverType) {
		this.serverType = serverType;
	}

	public void setSignMethod(CommonEnum.SignMethodEnum signMethod) {
		this.signMethod = signMethod;
	}

	public void setSignSecret(String signSecret) {
		this.signSecret = signSecret;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	/**
	 * The timestamp is kept as a String, so its format is whatever the caller supplies.
	 */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * busData starts as true, so an instance that never calls this setter reports true from
	 * isBusData.
	 */
	public void setBusData(boolean busData) {
		this.busData = busData;
	}

	public String getApiId() {
		return apiId;
	}

	public String getApiVersion() {
		return apiVersion;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppSubId() {
		return appSubId;
	}

	public String getAppToken() {
		return appToken;
	}

	public CommonEnum.ChainOrderEnum getChainOrder() {
		return chainOrder;
	}

	public CommonEnum.GatewayTypeEnum getGatewayType() {
		return gatewayType;
	}

	public String getHttpId() {
		return httpId;
	}

	public String getMsgSecret() {
		return msgSecret;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public String getRemark() {
		return remark;
	}

	public CommonEnum.ServerTypeEnum getServerType() {
		return serverType;
	}

	public CommonEnum.SignMethodEnum getSignMethod() {
		return signMethod;
	}

	public String getSignSecret() {
		return signSecret;
	}

	public String getSysId() {
		return sysId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public boolean isBusData() {
		return busData;
	}

}
