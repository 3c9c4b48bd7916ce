/*
 * Checks an ApiCommonParameter before a request is built and fills in request data by server type;
 * the constructor runs validate(), so building a Format is the check. Identity fields are tested
 * first, then the key matching the sign method, then the server-type rules, and the first failure
 * throws an OpenApiException carrying its error enum. validate() writes into the parameter
 * (request data, header), and the later signing and encryption steps read those values.
 */
package com.britevel.openapi.sdk.client;

import com.alibaba.fastjson.JSON;
import com.britevel.openapi.sdk.common.CommonEnum;
import com.britevel.openapi.sdk.common.OpenApiException;
import com.britevel.openapi.sdk.entity.ApiCommonParameter;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class Format {
	private ApiCommonParameter parameter;
	private CommonEnum.ServerTypeEnum serverType;
	
	public Format(ApiCommonParameter parameter, CommonEnum.ServerTypeEnum serverType) throws OpenApiException {
		this.parameter = parameter;
		this.serverType = serverType;
		this.validate();
	}

	/**
	 * Blank means null, empty or whitespace only, so each of these six fields needs at least one
	 * visible character.
	 */
	public void validate() throws OpenApiException {
		//校验和设置参数
		if (StringUtils.isBlank(parameter.getAppSubId())) {
			throw new OpenApiException(CommonEnum.CommonErrorEnum.IN_PARM_ERROR_APP_SUB_ID);
		}
		
		if (StringUtils.isBlank(parameter.getPartnerID())) {
			throw new OpenApiException(CommonEnum.CommonErrorEnum.IN_PARM_ERROR_PARTNER_ID);
		}
		
		if (StringUtils.isBlank(parameter.getSysID())) {
			throw new OpenApiException(CommonEnum.CommonErrorEnum.IN_PARM_ERROR_SYS_ID);
		}
		
		if (StringUtils.isBlank(parameter.getAppToken())) {
			throw new OpenApiException(CommonEnum.CommonErrorEnum.IN_PARM_ERROR_APP_TOKEN);
		}
		
		if (StringUtils.isBlank(parameter.getApiVersion())) {
			throw new OpenApiException(CommonEnum.CommonErrorEnum.IN_PARM_ERROR_API_VERSION);
		}
		
		if (StringUtils.isBlank(parameter.getApiID())) {
			throw new OpenApiException(CommonEnum.CommonErrorEnum.IN_PARM_ERROR_API_ID);
		}
		
		
		// A null sign method skips key checks, and NO_SIGN or any other method reaches the default
		// case and needs no key.
		if ( parameter.getSignMethod() != null ) {
			switch ( parameter.getSignMethod() ) {
			case MD5:
				if ( StringUtils.isBlank( parameter.getSignSecret() ) ){
					throw new OpenApiException( CommonEnum.CommonErrorEnum.IN_PARM_ERROR_APPSECRET );
				}
				break;
			case RSA:
				if ( StringUtils.isBlank( parameter.getPrivateKey() ) ) {
					throw new OpenApiException( CommonEnum.CommonErrorEnum.IN_PARM_ERROR_RSA_PRIVATEKEY );
				}
				break;
			default:
				break;
			}
		}
		
		// Each accepted server type is a case here; any other type is rejected with
		// INVALID_SERVER_TYPE.
		switch (serverType) {
		case REST:
			// A blank REST body becomes an empty JSON object, so encryption and signing get a JSON
			// value to work on.
			if (StringUtils.isBlank(parameter.getRequestDate())) {
				parameter.setRequestDate("{}");
			}
			break;
		case RESTFUL:
			if (StringUtils.isBlank(parameter.getRequestDate())) {
				parameter.setRequestDate("{}");
			}
			break;
		case XML:
			//TODO 需要校验格式
			parameter.setRequestDate(parameter.getRequestDate());
			break;
		case SOAPXML:
			//TODO 需要校验格式
			parameter.setRequestDate(parameter.getRequestDate());
			break;
		case HESSIAN:
			// HESSIAN checks no request data; it only makes sure a header map exists.
			if (parameter.getHeader() == null) {
				parameter.setHeader(new HashMap<>());
			}
			break;
		case USER_TOKEN:
			//1 校验
			if (parameter.getUserTokenRequestBean() == null) {
				throw new OpenApiException(CommonEnum.CommonErrorEnum.IN_PARM_ERROR_USER_TOKEN_REQUEST_BEAN);
			}
			
			// These checks use isEmpty, so a value of only spaces passes; once they pass, any
			// request data already set is replaced by the bean serialized to JSON.
			if (StringUtils.isEmpty(parameter.getUserTokenRequestBean().getUserID())) {
				throw new OpenApiException(CommonEnum.CommonErrorEnum.IN_PARM_ERROR_USER_ID);
			}
			
			if (StringUtils.isEmpty(parameter.getUserTokenRequestBean().getUserKey())) {
				throw new OpenApiException(CommonEnum.CommonErrorEnum.IN_PARM_ERROR_USER_KEY);
			}
			
			if (StringUtils.isEmpty( parameter.getUserTokenRequestBean().getOauthSource())) {
				throw new OpenApiException(CommonEnum.CommonErrorEnum.IN_PARM_ERROR_OAUTH_SOURCE);
			}
			
			//2 设置参数
			parameter.setRequestDate(JSON.toJSONString(parameter.getUserTokenRequestBean()));
			break;
		case REFRESH_TOKEN:
			//1 校验
			if (parameter.getRefreshTokenRequestBean() == null) {
				throw new OpenApiException(CommonEnum.CommonErrorEnum.IN_PARM_ERROR_REFRESH_TOKEN_REQUEST_BEAN);
			}
			
			// As with the user token, the caller's request data is replaced by the serialized
			// refresh bean.
			if (StringUtils.isEmpty(parameter.getRefreshTokenRequestBean().getRefreshToken())) {
				throw new OpenApiException(CommonEnum.CommonErrorEnum.IN_PARM_ERROR_REFRESH_TOKEN);
			}
			
			//2 设置参数
			parameter.setRequestDate(JSON.toJSONString(parameter.getRefreshTokenRequestBean()));
			break;
		case COMMNICATION_TOKEN:
			//TODO 校验
			
			//2 设置参数
			if (StringUtils.isBlank(parameter.getRequestDate())) {
				parameter.setRequestDate("{}");
			}
			
			// Request data defaults to "{}", but a user token bean, when present, replaces it with
			// its JSON form.
			if (parameter.getUserTokenRequestBean() != null) {
				parameter.setRequestDate(JSON.toJSONString(parameter.getUserTokenRequestBean()));
			}
			break;
		default:
			throw new OpenApiException(CommonEnum.CommonErrorEnum.INVALID_SERVER_TYPE);
		}
	}
}
