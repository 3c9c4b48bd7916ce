/*
 * Sends a string body by POST with Hessian content headers plus the caller's headers, and turns
 * the reply into a Result. doPost builds the request through generateHttpPostWith and runs it on
 * the shared client. It then maps the status code to a result code, and for 200 hands off to
 * generateResult, which reads the outcome from response headers rather than the body. Any
 * exception becomes a SYSTEM_BUSY result, and the request's connection is released on every path.
 */
package com.britevel.openapi.sdk.common;

import com.alibaba.fastjson.JSONObject;
import com.britevel.openapi.sdk.client.DesClient;
import com.britevel.openapi.sdk.entity.ApiCommonParameter;
import com.britevel.openapi.sdk.entity.Result;
import com.britevel.openapi.sdk.util.DateUtil;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;

public class HttpHessian implements Http {

	final static String HESSIAN_HEADER = "application/hessian";
	final static String CONTENT_TYPE = "application/x-hessian; charset=utf-8";

	/**
	 * One client is created when the class loads and is shared by all instances and threads of
	 * this class.
	 */
	final static HttpClient HTTPCLIENT = HttpClients.createDefault();

	protected String url;
	protected ApiCommonParameter parameter;
	protected DesClient desClient;

	public HttpHessian(String url, ApiCommonParameter parameter, DesClient desClient) {
		this.url = url;
		this.parameter = parameter;
		this.desClient = desClient;
	}

	@Override
	public Result post(Map<String, String> header, String content) {
		return doPost(header, content);
	}

	/**
	 * Never throws for transport or mapping errors, because everything from request building to
	 * result mapping is inside the try; an IOException or a null header map ends in the catch
	 * below.
	 */
	private Result doPost(Map<String, String> header, String content) {

		Result result = new Result();
		HttpPost httpPost = null;

		try {

			httpPost = generateHttpPostWith(header);

			StringEntity stringEntity = new StringEntity(content, Charset.forName("UTF-8"));

			// 发送hessian数据请求
			stringEntity.setContentType(CONTENT_TYPE);

			httpPost.setEntity(stringEntity);

			HttpResponse response = HTTPCLIENT.execute(httpPost);

			int statusCode = response.getStatusLine().getStatusCode();

			// Status mapping: 200 is parsed, 500 and 404 become S_05 and S_04, and any other code
			// passes through, e.g. 403 gives returnCode "403" with the server's reason phrase.
			// Non-200 results carry no original text.
			if (statusCode == 200) {
				return generateResult(response);
			} else if (statusCode == 500) {
				result.setReturnCode(CommonEnum.CommonErrorEnum.S_05.code());
				result.setReturnDesc(CommonEnum.CommonErrorEnum.S_05.msg());
				result.setReturnStamp(DateUtil.nowDateFormatDefault());

				return result;
			} else if (statusCode == 404) {
				result.setReturnCode(CommonEnum.CommonErrorEnum.S_04.code());
				result.setReturnDesc(CommonEnum.CommonErrorEnum.S_04.msg());
				result.setReturnStamp(DateUtil.nowDateFormatDefault());

				return result;
			} else {
				String returnDesc = response.getStatusLine().getReasonPhrase();

				result.setReturnCode(String.valueOf(statusCode));
				result.setReturnDesc(returnDesc);
				result.setReturnStamp(DateUtil.nowDateFormatDefault());

				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result.setReturnCode(CommonEnum.CommonErrorEnum.SYSTEM_BUSY.code());
			// The exception's simple class name is appended to the busy message, e.g. a refused
			// connection adds a name such as HttpHostConnectException, and the exception message
			// goes into original.
			result.setReturnDesc(
					CommonEnum.CommonErrorEnum.SYSTEM_BUSY.msg() + " " + e.getClass().getSimpleName());
			result.setReturnStamp(DateUtil.nowDateFormatDefault());
			result.setOriginal(e.getMessage());

			return result;
		} finally {
			// httpPost is still null if building the request threw, so there is nothing to release
			// then.
			if (httpPost != null) {
				httpPost.releaseConnection();
			}
		}
	}

	private HttpPost generateHttpPostWith(Map<String, String> header) {
		HttpPost httpPost = new HttpPost(url);

		// 发送hessian数据请求
		httpPost.addHeader("Content-type", CONTENT_TYPE);
		httpPost.setHeader("Accept", HESSIAN_HEADER);

		// Caller headers are added after the defaults with addHeader, so a caller's Content-type
		// or Accept is sent alongside the defaults, not instead of them.
		for (Map.Entry<String, String> entry : header.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();

			httpPost.addHeader(key, value);
		}
		return httpPost;
	}

	/**
	 * Copies every response header into a map, where a name sent twice keeps only its last value.
	 * The five fields come from the headers RETURN_CODE, RETURN_DESC, RETURN_STAMP, RETURN_DATA
	 * and Sign, matched by exact, case-sensitive name, and are null when absent. original is the
	 * whole map as a JSON object, and the body is never read.
	 */
	private Result generateResult(HttpResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		HeaderIterator it = response.headerIterator();

		while (it.hasNext()) {
			Header header = it.nextHeader();
			map.put(header.getName(), header.getValue());
		}

		Result result = new Result();

		result.setReturnCode((String) map.get("RETURN_CODE"));
		result.setReturnDesc((String) map.get("RETURN_DESC"));
		result.setReturnStamp((String) map.get("RETURN_STAMP"));
		result.setReturnData((String) map.get("RETURN_DATA"));
		result.setSign((String) map.get("Sign"));

		result.setOriginal(new JSONObject(map).toJSONString());

		return result;
	}

}
