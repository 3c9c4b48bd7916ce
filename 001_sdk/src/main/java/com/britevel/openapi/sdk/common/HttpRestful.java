/*
 * Sends a JSON body to a fixed URL with the HTTP verb chosen at construction, and turns the reply
 * into a Result. post ignores the header map, and doPost gets the response from
 * obtainHttpResponse. For a 200 reply it reads RETURN_CODE, RETURN_DESC and RETURN_STAMP from
 * headers and takes the raw body as the data; other statuses and exceptions become error results.
 * On the 200 path the body is neither parsed nor decrypted. The client is created once and shared
 * by all instances.
 */
package com.britevel.openapi.sdk.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.britevel.openapi.sdk.client.DesClient;
import com.britevel.openapi.sdk.entity.ApiCommonParameter;
import com.britevel.openapi.sdk.entity.Result;
import com.britevel.openapi.sdk.util.DateUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpRestful implements Http {

	final static String JSON_HEADER = "application/json";
	final static String CONTENT_TYPE = "application/json; charset=utf-8";

	final static HttpClient HTTPCLIENT = HttpClients.createDefault();

	protected String url;
	protected ApiCommonParameter parameter;
	protected DesClient desClient;
	/**
	 * Selects the verb in obtainHttpResponse. A null value makes the switch throw
	 * NullPointerException, which doPost turns into a SYSTEM_BUSY result.
	 */
	protected CommonEnum.HttpMethodEnum method;

	public HttpRestful(String url, CommonEnum.HttpMethodEnum method, ApiCommonParameter parameter, DesClient desClient) {
		this.url = url;
		this.method = method;
		this.parameter = parameter;
		this.desClient = desClient;
	}

	@Override
	public Result post(Map<String, String> header, String content) {
		return doPost(content);
	}

	/**
	 * The finally block consumes what is left of the entity, which hands the connection back to the pool.
	 */
	protected Result doPost(String content) {
		String original = "";

		Result result = new Result();
		// Declared outside the try so the finally block can drain it; it stays null when the
		// request itself failed.
		HttpResponse response = null;

		try {
			response = obtainHttpResponse(content, this.method);

			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == 200) {
				// Each header is optional, and a missing one leaves that field null rather than
				// failing.
				if (response.getFirstHeader("RETURN_CODE") != null) {
					result.setReturnCode(response.getFirstHeader("RETURN_CODE").getValue());
				}
				if (response.getFirstHeader("RETURN_DESC") != null) {
					result.setReturnDesc(response.getFirstHeader("RETURN_DESC").getValue());
				}
				if (response.getFirstHeader("RETURN_STAMP") != null) {
					result.setReturnStamp(response.getFirstHeader("RETURN_STAMP").getValue());
				}
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					original = EntityUtils.toString(entity, "UTF-8");
				}
				// A non-empty body is used verbatim as both data and original, whatever its
				// format. An empty or absent body makes original a JSON object of the three header
				// values. The TreeMap keeps the keys sorted, so the text always lists RETURN_CODE,
				// RETURN_DESC, RETURN_STAMP in that order.
				if (StringUtils.isNotEmpty(original)) {
					result.setReturnData(original);
					result.setOriginal(original);
				} else {
					Map<String, Object> map = new TreeMap<String, Object>();
					map.put("RETURN_CODE", result.getReturnCode());
					map.put("RETURN_DESC", result.getReturnDesc());
					map.put("RETURN_STAMP", result.getReturnStamp());
					result.setOriginal(JSONObject.toJSONString(map));
				}

				return result;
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

			// Catches failures from obtainHttpResponse, such as connection errors, and from
			// reading the body. The simple class name is appended to the busy message.
			result.setReturnCode(CommonEnum.CommonErrorEnum.SYSTEM_BUSY.code());
			result.setReturnDesc(
					CommonEnum.CommonErrorEnum.SYSTEM_BUSY.msg() + " " + e.getClass().getSimpleName());
			result.setReturnStamp(DateUtil.nowDateFormatDefault());
			result.setOriginal(e.getMessage());

			return result;
		} finally {
			if (response != null) {
				EntityUtils.consumeQuietly(response.getEntity());
			}
		}
	}

	/**
	 * Builds and runs one request per call. The entity is built first for every verb, but only
	 * POST, PUT and the fallback attach it; GET and DELETE send headers only, so content does not
	 * reach the server for them.
	 */
	private HttpResponse obtainHttpResponse(String content, CommonEnum.HttpMethodEnum method)
			throws ClientProtocolException, IOException {
		StringEntity stringEntity = new StringEntity(content, Charset.forName("UTF-8"));

		stringEntity.setContentType(JSON_HEADER);
		HttpResponse response;
		switch (method) {
		case GET:// get
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Content-type", CONTENT_TYPE);
			httpGet.setHeader("Accept", JSON_HEADER);
			response = HTTPCLIENT.execute(httpGet);
			break;
		case POST:
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Content-type", CONTENT_TYPE);
			httpPost.setHeader("Accept", JSON_HEADER);
			httpPost.setEntity(stringEntity);
			response = HTTPCLIENT.execute(httpPost);
			break;
		case PUT:
			HttpPut httpPut = new HttpPut(url);
			httpPut.addHeader("Content-type", CONTENT_TYPE);
			httpPut.setHeader("Accept", JSON_HEADER);
			httpPut.setEntity(stringEntity);
			response = HTTPCLIENT.execute(httpPut);
			break;
		case DELETE:// delete.
			HttpDelete httpDelete = new HttpDelete(url);

			httpDelete.addHeader("Content-type", CONTENT_TYPE);
			httpDelete.setHeader("Accept", JSON_HEADER);

			response = HTTPCLIENT.execute(httpDelete);
			break;
		// Reached by any enum value other than the four above, and sends a POST exactly like that
		// case.
		default:// post
			HttpPost httpPost_ = new HttpPost(url);
			httpPost_.addHeader("Content-type", CONTENT_TYPE);
			httpPost_.setHeader("Accept", JSON_HEADER);
			httpPost_.setEntity(stringEntity);
			response = HTTPCLIENT.execute(httpPost_);
			break;
		}
		return response;
	}

	/**
	 * Parses the RESPONSE object of a JSON string into the five fields, without decryption. A
	 * JSONException is swallowed, leaving a result with only original set.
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
		} catch (JSONException e) {
		}

		return result;
	}

}
