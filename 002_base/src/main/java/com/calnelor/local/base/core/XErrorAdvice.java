/*
 * Highest-precedence REST exception handler that turns exceptions into result bodies while the
 * HTTP status stays 200; the real status or failure is carried in the body's code. Every handler
 * first logs the exception with its stack trace. Spring picks the handler whose declared type is
 * closest to the thrown exception, so the specific handlers win and the Throwable handler takes
 * the rest. Server-side failures return a message ending with the current trace id, which links
 * the client's report to the logged details.
 */
package com.calnelor.local.base.core;

import com.calnelor.local.base.trace.TraceIdUtils;
import com.calnelor.local.base.util.XResult;

import java.sql.SQLException;
import java.util.Map;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.ConversionNotSupportedException;
import org.springframework.beans.TypeMismatchException;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingPathVariableException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.client.RestClientException;
import org.springframework.web.context.request.async.AsyncRequestTimeoutException;
import org.springframework.web.multipart.support.MissingServletRequestPartException;
import org.springframework.web.servlet.NoHandlerFoundException;

@RestControllerAdvice
@Order(Ordered.HIGHEST_PRECEDENCE)
public class XErrorAdvice {

	private final static Logger log = LoggerFactory.getLogger(XErrorAdvice.class);

	/**
	 * 404错误处理
	 *
	 * @return XResult
	 */
	@ResponseStatus(HttpStatus.OK)
	@ExceptionHandler(NoHandlerFoundException.class)
	public XResult noHandlerFoundException(NoHandlerFoundException e) {
		log.error("<<<NoHandlerFoundException>>>", e);
		// The 404 goes into the body code while the response status stays 200, and the requested
		// URL is echoed back.
		return XResult.of(HttpStatus.NOT_FOUND.value(), "Not Found. url:" + e.getRequestURL());
	}

	/**
	 * 数据访问异常处理
	 *
	 * @return XResult
	 */
	@ResponseStatus(HttpStatus.OK)
	@ExceptionHandler(value = {SQLException.class, DataAccessException.class})
	public XResult dataAccessException(Exception e) {		
		// DuplicateKeyException is a DataAccessException. It is a plain failure; the driver's text
		// (table, key, statement) is only logged, as for other data errors, behind the trace id.
		if(e instanceof DuplicateKeyException) {
			log.error("<<<DuplicateKeyException>>>", e);
			return XResult.fail("数据重复，请勿重复提交。错误码:" + TraceIdUtils.getTraceId());
		}else {
			log.error("<<<DataAccessException>>>", e);
			// Other data errors carry code 500 in the body, unlike the duplicate-key case, which
			// uses the default failure code of XResult.fail.
			return  XResult.of(HttpStatus.INTERNAL_SERVER_ERROR.value(), "数据访问异常，请联系管理员。错误码:" + TraceIdUtils.getTraceId());
		}
	}

	@ResponseStatus(HttpStatus.OK)
	@ExceptionHandler({XException.class})
	public XResult xException(XException e) {
		log.error("<<<xException>>>", e);
		// The exception's own message is returned to the client as is, without a trace id.
		return XResult.fail(e.getLocalizedMessage());
	}

	@ResponseStatus(HttpStatus.OK)
	@ExceptionHandler(MethodArgumentNotValidException.class)
	public Map<String, Object> methodArgumentNotValidException(MethodArgumentNotValidException e) {
		log.error("<<<MethodArgumentNotValidException>>>", e);
		// Only field errors are collected, so object-level errors of the binding result do not
		// appear in the data map.
		BindingResult br = e.getBindingResult();
		// several errors on one field keep the first message
		Collector<FieldError, ?, Map<String, String>> collector = Collectors.<FieldError, String, String>toMap(
				FieldError::getField, DefaultMessageSourceResolvable::getDefaultMessage, (first, second) -> first);
		// Example: a blank name and a too-small age give data {name: its message, age: its
		// message} under the message 参数错误.
		return XResult.fail("参数错误")
				.setData(br.getFieldErrors().stream().collect(collector));
	}

	@ResponseStatus(HttpStatus.OK)
	@ExceptionHandler(RestClientException.class)
	public Map<String, Object> resourceAccessException(RestClientException e) {
		log.error("<<<RestClientException>>>", e);
		// The client message holds the trace id, and the exception's own message is put into the
		// data.
		return XResult.fail("调用服务错误，请联系管理员。错误码:" + TraceIdUtils.getTraceId())
				.setData(e.getLocalizedMessage());
	}

	/**
	 * 默认异常处理
	 * @return XResult
	 */
	@ResponseStatus(HttpStatus.OK)
	@ExceptionHandler(java.lang.Throwable.class)
	public XResult defaultErrorHandler(Exception ex) {
		log.error("<<<defaultErrorHandler>>>", ex);
		// The message is fixed; only the body code varies by exception type below, defaulting to
		// 500.
		XResult xResult = XResult.fail("系统错误，请联系管理员。错误码:" + TraceIdUtils.getTraceId());
		HttpStatus status = HttpStatus.INTERNAL_SERVER_ERROR;
		// Checks run in order and the first match wins. MissingPathVariableException and
		// MissingServletRequestParameterException are tested before their supertype
		// ServletRequestBindingException, so a missing path variable yields 500 rather than 400.
		// Likewise a TypeMismatchException yields 400, while an unlisted IllegalStateException
		// keeps 500.
		if (ex instanceof HttpRequestMethodNotSupportedException) {
			status = HttpStatus.METHOD_NOT_ALLOWED;
		} else if (ex instanceof HttpMediaTypeNotSupportedException) {
			status = HttpStatus.UNSUPPORTED_MEDIA_TYPE;
		} else if (ex instanceof HttpMediaTypeNotAcceptableException) {
			status = HttpStatus.NOT_ACCEPTABLE;
		} else if (ex instanceof MissingPathVariableException) {
			status = HttpStatus.INTERNAL_SERVER_ERROR;
		} else if (ex instanceof MissingServletRequestParameterException) {
			status = HttpStatus.BAD_REQUEST;
		} else if (ex instanceof ServletRequestBindingException) {
			status = HttpStatus.BAD_REQUEST;
		} else if (ex instanceof ConversionNotSupportedException) {
			status = HttpStatus.INTERNAL_SERVER_ERROR;
		} else if (ex instanceof TypeMismatchException) {
			status = HttpStatus.BAD_REQUEST;
		} else if (ex instanceof HttpMessageNotReadableException) {
			status = HttpStatus.BAD_REQUEST;
		} else if (ex instanceof HttpMessageNotWritableException) {
			status = HttpStatus.INTERNAL_SERVER_ERROR;
		} else if (ex instanceof MethodArgumentNotValidException) {
			status = HttpStatus.BAD_REQUEST;
		} else if (ex instanceof MissingServletRequestPartException) {
			status = HttpStatus.BAD_REQUEST;
		} else if (ex instanceof BindException) {
			status = HttpStatus.BAD_REQUEST;
		} else if (ex instanceof NoHandlerFoundException) {
			status = HttpStatus.NOT_FOUND;
		} else if (ex instanceof AsyncRequestTimeoutException) {
			status = HttpStatus.SERVICE_UNAVAILABLE;
		}
		// The status chosen above replaces the body code; the HTTP status line itself stays 200.
		return xResult.setCode(status.value());
	}
}
