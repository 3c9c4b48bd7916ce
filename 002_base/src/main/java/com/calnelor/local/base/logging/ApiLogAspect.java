/*
 * Around advice for methods annotated with ApiLog that records one ApiLogEntity per call: trace
 * id, signature, keyword, serialized request and response, status code, exception text, and start
 * and stop times. The entity and an XSpELContext over the join point are built before the call.
 * The catch blocks set the status and exception by failure type and rethrow. The finally block
 * puts the return value into the context, evaluates the store expression and, when it is true,
 * truncates fields and hands the entity to XAsyncService, which saves it through ApiLogService.
 */
package com.calnelor.local.base.logging;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.IService;
import com.google.common.collect.Lists;
import com.calnelor.local.base.aspect.XSpELContext;
import com.calnelor.local.base.core.XAsyncService;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.service.ApiLogService;
import com.calnelor.local.base.retry.XRetriableException;
import com.calnelor.local.base.trace.TraceIdUtils;
import com.calnelor.local.base.util.XFieldUtils;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.base.util.XThrowUtils;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientResponseException;

/**
 * 接口日志切面
 *
 */
@Aspect
@Component
@Order(ApiLogAspect.ORDERED_PRECEDENCE)
@ConditionalOnClass(IService.class)
public class ApiLogAspect {

    private static final Logger log = LoggerFactory.getLogger(ApiLogAspect.class);

    /**
     * LOWEST_PRECEDENCE minus 10 ranks this advice below advice with smaller order values, so it
     * runs after them on entry and wraps the target call more tightly.
     */
    public static final int ORDERED_PRECEDENCE = Ordered.LOWEST_PRECEDENCE - 10;

    @Autowired
    private ApiLogService apiLogService;

    @Autowired
    private XAsyncService xAsyncService;

    /**
     * 切面实现
     *
     * <br>可选，默认项依次执行
     *
     * <br>1.{@code request} {@code SpEL}存在
     *
     * <br>2.{@code Object[] args} {@code include}存在
     *
     * <br>3.{@code Object[] args} 全量
     *
     */
    @Around(value = "@annotation(apiLog)")
    public Object around(ProceedingJoinPoint joinPoint, ApiLog apiLog) throws Throwable {

        // 调用结果
        Object returnValue = null;

        // 请求时间
        Instant now = Instant.now();

        // 日志输出
        Logger logger = XFieldUtils.getLogger(joinPoint).orElse(log);

        // 表达式上下文
        XSpELContext expressContext = new XSpELContext(joinPoint);

        // 接口日志
        ApiLogEntity apiLogEntity = toApiLog(expressContext, joinPoint, apiLog);

        // 日志关键字
        String keyword = apiLogEntity.getKeyword();

        // Each catch branch records a status and exception text, then rethrows the same exception
        // it caught.
        try {

            logger.debug("ApiLog starting - {}", keyword);

            logger.debug("ApiLog argument - {}", apiLogEntity.getRequest());

            returnValue = joinPoint.proceed();

            logger.debug("ApiLog finished - {}", returnValue);

        } catch (XRetriableException e) {

            Throwable throwable = XThrowUtils.getRootThrowable(e);

            logger.trace("ApiLog retriable fail:{} - {},{}", keyword, e.getLocalizedMessage(), throwable.getLocalizedMessage());

            // The literal 449 marks a retriable failure apart from the catch-all's 500; only the
            // message is kept, not a stack trace.
            apiLogEntity.setStatusCode("449");

            apiLogEntity.setException(e.getLocalizedMessage());

            throw e;

        } catch (RestClientResponseException e) {

            Throwable throwable = XThrowUtils.getRootThrowable(e);

            logger.debug("ApiLog rest client fail:{} - {},{}", keyword, e.getLocalizedMessage(), throwable.getLocalizedMessage());

            // The remote HTTP status becomes the status code, e.g. a 404 response is stored as
            // "404".
            apiLogEntity.setStatusCode("" + e.getRawStatusCode());

            try {

                // The response body is preferred as exception text; if reading it throws, the
                // message is used so the log can still be saved.
                apiLogEntity.setException(e.getResponseBodyAsString());

            } catch (Exception ee) {

                apiLogEntity.setException(e.getLocalizedMessage());

                log.trace("Exception to apiLog fail - {}", keyword, ee);

            }

            throw e;

        } catch (Throwable e) {

            Throwable throwable = XThrowUtils.getRootThrowable(e);

            logger.debug("ApiLog failure:{} - {},{}", keyword, e.getLocalizedMessage(), throwable.getLocalizedMessage());

            // Any other failure is stored as "500" with the stack trace of the root cause rather
            // than of the wrapping exception.
            apiLogEntity.setStatusCode("500");

            apiLogEntity.setException(toString(throwable));

            throw e;

        } finally {

            // On failure returnValue is still null, so the status and store expressions see a null
            // result.
            expressContext.setResult(returnValue);

            long millis = Duration.between(now, Instant.now()).toMillis();

            logger.debug("ApiLog completed elapsed {} ms - {}", millis, keyword);

            // Saving sits in finally so failed calls are logged too; a pending exception
            // propagates once this returns.
            toSaveLog(expressContext, apiLog, returnValue, apiLogEntity, logger);

        }

        return returnValue;

    }

    /**
     * Fields that cannot fail are set first, so the entity is always returned and the target
     * method still runs even if SpEL evaluation fails.
     */
    private ApiLogEntity toApiLog(XSpELContext expressContext, ProceedingJoinPoint joinPoint, ApiLog apiLog) {

        ApiLogEntity apiLogEntity = new ApiLogEntity();

        apiLogEntity.setStartTime(LocalDateTime.now());

        apiLogEntity.setTraceId(TraceIdUtils.getTraceIdOrNew());

        apiLogEntity.setSignature(joinPoint.getSignature().toShortString());

        try {

            // 存储请求报文
            apiLogEntity.setRequest(toRequest(expressContext, joinPoint, apiLog));

            // 表达式日志关键字
            apiLogEntity.setKeyword(expressContext.getValue(apiLog.value(), String.class));

        } catch (Exception e) {

            log.warn("SpelEvaluationException.toApiLog", e);

            // abbreviate cuts the message to at most 1000 characters, ending in an ellipsis; if
            // toRequest was what threw, the request stays unset.
            apiLogEntity.setKeyword(StringUtils.abbreviate(e.getLocalizedMessage(), 1000));

        }

        return apiLogEntity;

    }

    /**
     * Picks the request text in order: the request SpEL result, else only the arguments at the
     * include indexes, else all arguments.
     */
    private String toRequest(XSpELContext expressContext, ProceedingJoinPoint joinPoint, ApiLog apiLog) {

        String request = apiLog.request();

        if (StringUtils.isBlank(request)) {

            Object[] args = joinPoint.getArgs();

            int[] include = apiLog.include();

            if (include.length == 0) {

                return toString(args);

            }

            Object[] toArgs = new Object[include.length];

            for (int i = 0; i < toArgs.length; i++) {

                // For example, include {0, 2} on arguments (a, b, c) stores "[a, c]"; an index
                // past the argument count throws, and toApiLog catches it.
                toArgs[i] = args[include[i]];

            }

            return toString(toArgs);

        } else {

            return toString(expressContext.getValue(request, Object.class));

        }

    }

    private void toSaveLog(XSpELContext expressContext, ApiLog apiLog, Object returnValue, ApiLogEntity apiLogEntity, Logger logger) {

        // A store expression that yields null or fails to evaluate skips the log, rather than
        // throwing from the advice's finally block.
        if (Boolean.TRUE.equals(expressContext.getValue(apiLog.store(), Boolean.class))) {

            apiLogEntity.setResponse(toString(returnValue));

            // A status set by a catch branch is kept; a RestClientResponseException with an empty
            // body leaves the exception blank, so its status is recomputed here.
            if (StringUtils.isBlank(apiLogEntity.getException())) {

                apiLogEntity.setStatusCode(toStatusCode(expressContext, apiLog, returnValue, logger));

            }

            apiLogEntity.setStopTime(LocalDateTime.now());

            // The keyword is null when its expression evaluated to null, and is stored as empty
            // text instead.
            if (apiLogEntity.getKeyword() == null) {

                apiLogEntity.setKeyword("");

            }

            // The save runs on the async service in its own transaction, so it neither delays the
            // caller nor joins the target's transaction; a failed save is logged and rolled back
            // there.
            xAsyncService.runAsync(apiLogService::save, truncate(apiLogEntity));

        }

    }

    /**
     * Caps the trace id, status, keyword and signature at 19, 30, 255 and 80 characters, and
     * leaves request, response and exception uncut; StringUtils.truncate passes null through.
     */
    private ApiLogEntity truncate(ApiLogEntity apiLogEntity) {
        apiLogEntity.setTraceId(StringUtils.truncate(apiLogEntity.getTraceId(),19));
        apiLogEntity.setStatusCode(StringUtils.truncate(apiLogEntity.getStatusCode(),30));
        apiLogEntity.setKeyword(StringUtils.truncate(apiLogEntity.getKeyword(), 255));
        apiLogEntity.setSignature(StringUtils.truncate(apiLogEntity.getSignature(), 80));
        return apiLogEntity;
    }

    /**
     * With no status expression, the status comes from an XResult's code or a JSONObject's
     * XResult.CODE entry; any other result, such as a String, gets the literal "?".
     */
    private String toStatusCode(XSpELContext expressContext, ApiLog apiLog, Object returnValue, Logger logger) {

        String statusCode = apiLog.status();

        if (StringUtils.isBlank(statusCode)) {

            if (returnValue instanceof XResult) {

                statusCode = ((XResult) returnValue).getCode();

            } else if (returnValue instanceof JSONObject) {

                statusCode = ((JSONObject) returnValue).getString(XResult.CODE);

            } else {

                statusCode = "?";

            }

        } else {

            try {

                statusCode = expressContext.getValue(statusCode, String.class);

            } catch (Exception e) {

                // On a SpEL error, statusCode still holds the expression text, so that text is
                // stored as the status.
                logger.warn("ApiLog fail to execute SpEL[{}] - {}", statusCode, e.getLocalizedMessage());

            }

        }

        return statusCode;

    }

    /**
     * Non-null arguments become text: character sequences as they are, JSONObject through its own
     * toJSONString, anything else through fastjson.
     */
    private String toString(Object... args) {

        List<String> jsonText = Lists.newArrayList();

        for (Object arg : args) {

            if (arg != null) {

                if (arg instanceof CharSequence) {

                    jsonText.add(arg.toString());

                } else if (arg instanceof JSONObject) {

                    jsonText.add(((JSONObject) arg).toJSONString());

                } else {

                    jsonText.add(JSON.toJSONString(arg));

                }

            }

        }

        // A single element is returned bare; zero or several form a bracketed list, e.g. ("a",
        // null) gives "a", ("a", 1) gives "[a, 1]", and a null return value gives "[]".
        return jsonText.size() == 1 ? jsonText.get(0) : jsonText.toString();

    }

    private String toString(Throwable e) {

        // The stack trace is taken from the deepest cause as found by
        // XThrowUtils.getRootThrowable.
        return ExceptionUtils.getStackTrace(XThrowUtils.getRootThrowable(e));

    }

}
