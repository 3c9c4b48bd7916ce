/*
 * Fetches a token over the JSON transport inherited from HttpJSON and parses the reply into a
 * Result that carries a Token. The request, status mapping and error handling all come from the
 * parent's doPost; only generateResult is replaced.
 */
package com.britevel.openapi.sdk.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.britevel.openapi.sdk.client.DesClient;
import com.britevel.openapi.sdk.entity.ApiCommonParameter;
import com.britevel.openapi.sdk.entity.Result;
import com.britevel.openapi.sdk.entity.Token;

import java.util.Map;

public class HttpToken extends HttpJSON implements Http {

	public HttpToken(String url, ApiCommonParameter parameter, DesClient desClient) {
		super(url, parameter, desClient);
	}

	@Override
	public Result post(Map<String, String> header, String content) {
		return doPost(content);
	}

	/**
	 * Unlike the parent, this does no decryption and reads no Sign; RETURN_DATA is itself parsed
	 * as JSON. Parse errors or a non-numeric Token_Expires are not caught here, so they reach the
	 * parent doPost's catch and give a SYSTEM_BUSY result.
	 */
	@Override
	protected Result generateResult(String original) {
		JSONObject jsonObject = JSON.parseObject(original);

		Result result = new Result();

		result.setOriginal(original);

		result.setReturnCode(jsonObject.getJSONObject("RESPONSE").getString("RETURN_CODE"));
		result.setReturnDesc(jsonObject.getJSONObject("RESPONSE").getString("RETURN_DESC"));
		result.setReturnStamp(jsonObject.getJSONObject("RESPONSE").getString("RETURN_STAMP"));
		result.setReturnData(jsonObject.getJSONObject("RESPONSE").getString("RETURN_DATA"));

		String returnCode = result.getReturnCode();

		// A Token is built only on the success code; any other code returns the plain fields
		// without one.
		if (CommonEnum.CommonErrorEnum.SYSTEM_SUCCESS.code().equals(returnCode)) {
			JSONObject returnData = JSON.parseObject(result.getReturnData());

			Token token = new Token(returnData.getString("User_Access_Token"), returnData.getString("Token_Type"),
					returnData.getString("User_Refresh_key"), Long.parseLong(returnData.getString("Token_Expires")),
					returnData.getString("Token_Scope"));

			result.setToken(token);
		}

		return result;
	}
}
