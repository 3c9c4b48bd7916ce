/*
 * Posts a JSON string to a fixed URL and turns the reply into a Result, decrypting RETURN_DATA on
 * success. post ignores the header map and calls doPost, which sends the body, reads a 200 reply
 * as UTF-8 text and passes it to generateResult. Other statuses and exceptions become error
 * results built in place. doPost and generateResult are protected, so subclasses such as HttpToken
 * reuse the transport and replace only the parsing. The client is shared by all instances.
 */
package com.britevel.openapi.sdk.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.britevel.openapi.sdk.client.DesClient;
import com.britevel.openapi.sdk.entity.ApiCommonParameter;
import com.britevel.openapi.sdk.entity.Result;
import com.britevel.openapi.sdk.util.DateUtil;

import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpJSON implements Http {

	final static String JSON_HEADER = "application/json";
	final static String CONTENT_TYPE = "application/json; charset=utf-8";

	final static HttpClient HTTPCLIENT = HttpClients.createDefault();

	protected String url;
	protected ApiCommonParameter parameter;
	protected DesClient desClient;

	public HttpJSON(String url, ApiCommonParameter parameter, DesClient desClient) {
		this.url = url;
		this.parameter = parameter;
		this.desClient = desClient;
	}

	@Override
	public Result post(Map<String, String> header, String content) {
		return doPost(content);
	}

	protected Result doPost(String content) {
		// Stays empty when a 200 reply has no entity, and is then passed to generateResult as is.
		String original = "";

		Result result = new Result();
		HttpPost httpPost = null;

		try {
			httpPost = new HttpPost(url);

			httpPost.addHeader("Content-type", CONTENT_TYPE);
			httpPost.setHeader("Accept", JSON_HEADER);

			StringEntity stringEntity = new StringEntity(content, Charset.forName("UTF-8"));

			stringEntity.setContentType(JSON_HEADER);

			httpPost.setEntity(stringEntity);

			HttpResponse response = HTTPCLIENT.execute(httpPost);

			int statusCode = response.getStatusLine().getStatusCode();

			// For 500, 404 and any other code, original is set to the JSON form of the result just
			// filled, so a caller reading original still sees the code, description and stamp.
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					original = EntityUtils.toString(entity, "UTF-8");
				}

				return generateResult(original);
			} else if (statusCode == 500) {
				result.setReturnCode(CommonEnum.CommonErrorEnum.S_05.code());
				result.setReturnDesc(CommonEnum.CommonErrorEnum.S_05.msg());
				result.setReturnStamp(DateUtil.nowDateFormatDefault());
				result.setOriginal(JSON.toJSONString(result));

				return result;
			} else if (statusCode == 404) {
				result.setReturnCode(CommonEnum.CommonErrorEnum.S_04.code());
				result.setReturnDesc(CommonEnum.CommonErrorEnum.S_04.msg());
				result.setReturnStamp(DateUtil.nowDateFormatDefault());
				result.setOriginal(JSON.toJSONString(result));

				return result;
			} else {
				String returnDesc = response.getStatusLine().getReasonPhrase();

				result.setReturnCode(String.valueOf(statusCode));
				result.setReturnDesc(returnDesc);
				result.setReturnStamp(DateUtil.nowDateFormatDefault());
				result.setOriginal(JSON.toJSONString(result));

				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();

			// This catch also covers generateResult, which runs inside the try, so runtime
			// exceptions from parsing other than JSONException, and from decryption, end here as
			// SYSTEM_BUSY.
			result.setReturnCode(CommonEnum.CommonErrorEnum.SYSTEM_BUSY.code());
			result.setReturnDesc(
					CommonEnum.CommonErrorEnum.SYSTEM_BUSY.msg() + " " + e.getClass().getSimpleName());
			result.setReturnStamp(DateUtil.nowDateFormatDefault());
			result.setOriginal(e.getMessage());

			return result;
		} finally {
			// Runs after generateResult has returned, so the entity has already been read by then.
			if (httpPost != null) {
				httpPost.releaseConnection();
			}
		}
	}


	/**
	 * Reads RETURN_CODE, RETURN_DESC, RETURN_STAMP, RETURN_DATA and Sign from the RESPONSE object
	 * of the body. A JSONException leaves a result holding only original; other runtime exceptions
	 * propagate to doPost's catch.
	 */
	protected Result generateResult(String original) {

		Result result = new Result();

		result.setOriginal(original);

		try {
			JSONObject jsonObject = JSON.parseObject(original);

			result.setReturnCode(jsonObject.getJSONObject("RESPONSE").getString("RETURN_CODE"));
			result.setReturnDesc(jsonObject.getJSONObject("RESPONSE").getString("RETURN_DESC"));
			result.setReturnStamp(jsonObject.getJSONObject("RESPONSE").getString("RETURN_STAMP"));
			result.setReturnData(jsonObject.getJSONObject("RESPONSE").getString("RETURN_DATA"));
			result.setSign(jsonObject.getJSONObject("RESPONSE").getString("Sign"));

			// 将返回的数据如果RETURN_DATA字段加密的话则先解密
			String desDecryptString = result.getReturnData();
			// Decryption runs whenever RETURN_DATA is present, and desClient.decrypt receives the
			// whole result. Every occurrence of the encrypted text inside original is then
			// replaced with the plain text, e.g. RETURN_DATA "X1" decrypting to "42" turns each
			// "X1" in original into "42", so original agrees with returnData.
			if (desDecryptString != null) {
				String data = desClient.decrypt(result);
				result.setReturnData(data);
				original = original.replace(desDecryptString, data);
				result.setOriginal(original);
			}

			// returnSign comes from this sender's own parameter object, while sign holds the
			// reply's Sign field.
			result.setReturnSign(this.parameter.getSign());

			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

}
