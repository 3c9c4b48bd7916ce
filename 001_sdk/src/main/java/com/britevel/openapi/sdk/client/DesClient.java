/*
 * Encrypts an ApiCommonParameter's request data before sending, and decrypts a Result's returned
 * data, according to a ChainOrderEnum. The constructor picks a JSON or XML helper from the server
 * type. encrypt() hands work to that helper only for DES_FIRST or ONE_TIME_PAD when that order's
 * secret is non-blank. DES_FIRST keys with the message secret. ONE_TIME_PAD keys with the random
 * secret and also sends that secret encrypted with the server RSA public key.
 */
package com.britevel.openapi.sdk.client;

import com.britevel.openapi.sdk.common.CommonEnum;
import com.britevel.openapi.sdk.common.Des;
import com.britevel.openapi.sdk.common.DesAbstract;
import com.britevel.openapi.sdk.entity.ApiCommonParameter;
import com.britevel.openapi.sdk.entity.Result;
import com.britevel.openapi.sdk.util.RSAUtils;

import org.apache.commons.lang.StringUtils;

public class DesClient {
	
	private ApiCommonParameter parameter;
	private CommonEnum.ChainOrderEnum order;
	private Des des;

	/**
	 * XML and SOAPXML get the helper that keeps the REQUEST_DATA wrapper; every other type,
	 * including ones not listed such as HESSIAN, gets the JSON helper.
	 */
	public DesClient(ApiCommonParameter parameter, CommonEnum.ServerTypeEnum type, CommonEnum.ChainOrderEnum order) {
		this.parameter = parameter;
		this.order = order;
		
		//按报文类型选择加密方式
		switch (type) {
		case REST:
			des = new DesJSON(parameter, order);
			break;
		case RESTFUL:
			des = new DesJSON(parameter, order);
			break;
		case XML:
			des = new DesXML(parameter, order);
			break;
		case SOAPXML:
			des = new DesXML(parameter, order);
			break;
		case USER_TOKEN:
			des = new DesJSON(parameter, order);
			break;
		case REFRESH_TOKEN:
			des = new DesJSON(parameter, order);
			break;
		default:
			des = new DesJSON(parameter, order);
			break;
		}
	}
	
	/**
	 * Returns the value the caller stores back as request data; with order SIGN_FIRST or
	 * SIGN_ONLY, or DES_FIRST with a blank message secret, the plain request data comes back
	 * untouched.
	 */
	public String encrypt() {
		switch (this.order) {
		case DES_FIRST:
			if (StringUtils.isBlank(parameter.getMsgSecret())) {
				return parameter.getRequestDate();
			}
			return des.des();
		case ONE_TIME_PAD:
			if (StringUtils.isBlank(parameter.getRandomSecret())) {
				return parameter.getRequestDate();
			}
			return des.des();
		default:
			return parameter.getRequestDate();
		}
		
	}
	
	/**
	 * Picks the decryption secret by order, as encrypt() does. Empty data, an empty secret, any
	 * other order, or an exception during decryption all return the returned data exactly as
	 * received.
	 */
	public String decrypt(Result result) {
		String data = result.getReturnData();
		
		switch (this.order) {
		case DES_FIRST:
			if (StringUtils.isEmpty(parameter.getMsgSecret()) || StringUtils.isEmpty(data)) {
				return data;
			}
			
			try {
				return DesAbstract.desCbcDecrypt(data, parameter.getMsgSecret());
			} catch (Exception e) {
				e.printStackTrace();
				return data;
			}
		case ONE_TIME_PAD:
			if (StringUtils.isEmpty(parameter.getRandomSecret()) || StringUtils.isEmpty(data)) {
				return data;
			}
			
			try {
				return DesAbstract.desCbcDecrypt(data, parameter.getRandomSecret());
			} catch (Exception e) {
				e.printStackTrace();
				return data;
			}
		default:
			return data;
		}
	}

	/**
	 * Encrypts the whole request data string as one unit, with no wrapper handling.
	 */
	private static class DesJSON extends DesAbstract {
		private ApiCommonParameter parameter;
		private CommonEnum.ChainOrderEnum order;

		public DesJSON(ApiCommonParameter parameter, CommonEnum.ChainOrderEnum order) {
			this.parameter = parameter;
			this.order = order;
		}

		@Override
		public String des() {
			String requestDate = parameter.getRequestDate();
			
			// on failure each case falls through to the next encryption attempt; the last failure is thrown
			switch (order) {
			case DES_FIRST:
				try {
					return desCbcEncrypt(requestDate, parameter.getMsgSecret());
				} catch (Exception e) {
					e.printStackTrace();
				}
			case ONE_TIME_PAD:
				try {
					String des = desCbcEncrypt(requestDate, parameter.getRandomSecret());
					// The result is the ciphertext, a comma, then the RSA-encrypted random secret;
					// for example ciphertext AbC= and RSA part XyZ= give AbC=,XyZ=.
					String rsa = RSAUtils.encryptByPublicKey(parameter.getRandomSecret(), parameter.getServerRsaPublickey());
					return des + "," + rsa;
				} catch (Exception e) {
					e.printStackTrace();
				}
			default:
				try {
					return desCbcEncrypt(requestDate, parameter.getMsgSecret());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			
		}
	}

	/**
	 * Encrypts only the payload of the REQUEST_DATA element and puts the ciphertext back inside
	 * that wrapper.
	 */
	private static class DesXML extends DesAbstract {
		private ApiCommonParameter parameter;
		private CommonEnum.ChainOrderEnum order;

		public DesXML(ApiCommonParameter parameter, CommonEnum.ChainOrderEnum order) {
			this.parameter = parameter;
			this.order = order;
		}

		@Override
		public String des() {
			// on failure each case falls through to the next encryption attempt; the last failure is thrown
			switch (order) {
			case DES_FIRST:
				try {
					String requestDate = parameter.getRequestDate();
					// Every occurrence of both tags is removed, so for
					// <REQUEST_DATA><a>1</a></REQUEST_DATA> the string <a>1</a> is encrypted and
					// returned as <REQUEST_DATA>cipher</REQUEST_DATA>; any text outside the tags
					// is encrypted along with it.
					String reqdata = requestDate.replaceAll("<REQUEST_DATA>", "").replaceAll("</REQUEST_DATA>", "");
					reqdata = desCbcEncrypt(reqdata, parameter.getMsgSecret());
					return new StringBuilder().append("<REQUEST_DATA>").append(reqdata).append("</REQUEST_DATA>").toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			case ONE_TIME_PAD:
				try {
					String requestDate = parameter.getRequestDate();
					String reqdata = requestDate.replaceAll("<REQUEST_DATA>", "").replaceAll("</REQUEST_DATA>", "");
					String des = desCbcEncrypt(reqdata, parameter.getRandomSecret());
					String rsa = RSAUtils.encryptByPublicKey(parameter.getRandomSecret(), parameter.getServerRsaPublickey());
					// Ciphertext and RSA part are joined by a comma inside one wrapper, the same
					// layout the JSON helper produces.
					return new StringBuilder().append("<REQUEST_DATA>").append(des).append(",").append(rsa).append("</REQUEST_DATA>").toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			default:
				try {
					String requestDate = parameter.getRequestDate();
					String reqdata = requestDate.replaceAll("<REQUEST_DATA>", "").replaceAll("</REQUEST_DATA>", "");
					reqdata = desCbcEncrypt(reqdata, parameter.getMsgSecret());
					return new StringBuilder().append("<REQUEST_DATA>").append(reqdata).append("</REQUEST_DATA>").toString();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}

	}

}
