/*
 * Produces the sign value for an ApiCommonParameter from its sign method, signing the parameter's
 * converted RESTful form; main builds an RSA-signed sample parameter and prints the result.
 */
package com.britevel.openapi.sdk.client;

import com.britevel.openapi.sdk.common.CommonEnum;
import com.britevel.openapi.sdk.entity.ApiCommonParameter;
import com.britevel.openapi.sdk.util.ConvertUtil;
import com.britevel.openapi.sdk.util.SignUtil;

public class SignClient {
	private ApiCommonParameter parameter;

	public SignClient(ApiCommonParameter parameter) {
		this.parameter = parameter;
	}

	/**
	 * The content is built before the null check, so it is computed even when no signing happens.
	 * A null sign method, or one with no case here, returns null; NO_SIGN returns the literal name
	 * NO_SIGN rather than a digest.
	 */
	public String sign() {
		String content = ConvertUtil.convertToRestful(parameter);
		
		if (parameter.getSignMethod() == null) {
			return null;
		}
		switch ( parameter.getSignMethod() ) {
		case NO_SIGN:
			return CommonEnum.SignMethodEnum.NO_SIGN.name();
		case MD5:
			return SignUtil.sign(content);
		case RSA:
			return SignUtil.signWithRSA(content, parameter.getPrivateKey());
		default:
			break;
		}
		
		return null;
	}
	public static void main(String[] args) {
		ApiCommonParameter parameter = new ApiCommonParameter();
		parameter.setApiID("crt.crtdata.wwww.fw");
		parameter.setApiVersion("1.0");
		parameter.setSignSecret("YOUR_SIGN_SECRET");
		parameter.setAppSubId("YOUR_APP_SUB_ID");
		parameter.setSysID("YOUR_SYS_ID");
		parameter.setPartnerID("YOUR_PARTNER_ID");
		parameter.setAppToken("YOUR_APP_TOKEN");
		parameter.setSignMethod(CommonEnum.SignMethodEnum.RSA);
		
		parameter.setPrivateKey("YOUR_RSA_PRIVATE_KEY");
		SignClient c = new SignClient(parameter);
		String s = c.sign();
		System.out.println(s);
	}
}
