/*
 * Sends one API call: post() validates the parameter, signs and/or encrypts it in the configured
 * order, then hands it to HttpFactory with a generated header and body. Configuration is read once
 * from Properties. The sign, DES and content helpers are rebuilt on each post() and kept in
 * fields, and all of them work on the caller's parameter object.
 */
package com.britevel.openapi.sdk.client;

import com.britevel.openapi.sdk.common.CommonEnum;
import com.britevel.openapi.sdk.common.Content;
import com.britevel.openapi.sdk.common.ContentFactory;
import com.britevel.openapi.sdk.common.HttpFactory;
import com.britevel.openapi.sdk.common.OpenApiException;
import com.britevel.openapi.sdk.entity.ApiCommonParameter;
import com.britevel.openapi.sdk.entity.Result;
import com.britevel.openapi.sdk.util.DateUtil;

import java.util.Properties;

public class SysClient {
	private SignClient signClient;
	private DesClient desClient;
	private Content content;
	private HttpFactory httpFactory;

	private CommonEnum.ServerTypeEnum serverType;
	private CommonEnum.GatewayTypeEnum gatewayType;
	private CommonEnum.ChainOrderEnum order;
	private CommonEnum.HttpMethodEnum method;
	private String url;

	/**
	 * Each enum key must name a constant exactly; a missing key makes valueOf throw
	 * NullPointerException, and an unknown name throws IllegalArgumentException.
	 */
	public SysClient(Properties props) {
		this.serverType = CommonEnum.ServerTypeEnum.valueOf(props.getProperty("model"));
		this.gatewayType = CommonEnum.GatewayTypeEnum.valueOf(props.getProperty("gateway"));
		this.order = CommonEnum.ChainOrderEnum.valueOf(props.getProperty("order"));
		this.method = CommonEnum.HttpMethodEnum.valueOf(props.getProperty("method"));
		this.url = props.getProperty("http.ip");
	}

	/**
	 * Validation errors come back as a Result with code, description and timestamp, and no HTTP
	 * call is made.
	 */
	public Result post(ApiCommonParameter parameter) {
		//校验和设置参数
		try {
			new Format(parameter, serverType);
		} catch (OpenApiException e) {
			Result result = new Result();
			result.setReturnCode(e.getErrorCode());
			result.setReturnDesc(e.getErrorMsg());
			result.setReturnStamp(DateUtil.nowDateFormatDefault());
			return result;
		}

		//初始化客户端参数
		initClient(parameter);

		switch (this.order) {
		// DesClient.encrypt() returns request data unchanged for SIGN_FIRST, so this order signs
		// and sends plaintext.
		case SIGN_FIRST:
			parameter.setSign(signClient.sign());
			parameter.setRequestDate(desClient.encrypt());
			break;
		case DES_FIRST:
			//在签名之前，DES报文
			parameter.setRequestDate(desClient.encrypt());
			//签名
			parameter.setSign(signClient.sign());
			break;
		// Because sign() runs second, it reads the parameter after request data already holds the
		// ciphertext.
		case ONE_TIME_PAD:
			//在签名之前，DES报文
			parameter.setRequestDate(desClient.encrypt());
			//签名
			parameter.setSign(signClient.sign());
			break;
		case SIGN_ONLY:
			//签名
			parameter.setSign(signClient.sign());
			break;
		// Any other order sends the request with no sign or encryption applied here.
		default:
			break;
		}

		httpFactory = new HttpFactory(url, parameter, serverType, gatewayType, method, desClient);
		// Header and body are generated only now, so they reflect the sign and request data set
		// above; the body is generated a second time for the returned parameter.
		Result result = httpFactory.post(content.generateHeader(), content.generateContent());
		result.setReturnParameter(content.generateContent());
		return result;
	}

	private void initClient(ApiCommonParameter parameter) {
		signClient = new SignClient(parameter);
		desClient = new DesClient(parameter, serverType, order);
		content = ContentFactory.obtainContent(parameter, serverType, gatewayType);
	}

}
