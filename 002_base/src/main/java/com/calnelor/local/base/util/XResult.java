package com.calnelor.local.base.util;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestClientResponseException;

/**
 * 服务返回
 *
 */
public class XResult extends JSONObject {

    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(XResult.class);

    /**
     * 正确
     */
    public static final String SUCCESS_CODE = "1";

    /**
     * 错误
     */
    public static final String FAILURE_CODE = "-1";

    /**
     * 编号
     */
    public static final String CODE = "code";

    /**
     * 消息
     */
    public static final String MSG = "msg";

    /**
     * 数据
     */
    public static final String DATA = "data";

    /**
     * 时间戳
     */
    public static final String STAMP = "stamp";

    /**
     * 构造
     */
    public XResult() {
        // Every result carries its creation time with millisecond precision under the stamp key.
        super.putIfAbsent(XResult.STAMP, XDateUtils.format("yyyy-MM-dd HH:mm:ss.SSS"));
    }

    /**
     * 构造
     *
     * @param code 编号
     * @param msg 消息
     */
    private XResult(final String code, final String msg) {
        this();
        super.fluentPut(XResult.CODE, code)
                .fluentPut(XResult.MSG, msg);
    }

    /**
     * 构造
     *
     * @param map Map数据
     */
    private XResult(final Map<String, Object> map) {
        super(map);
        // Maps that use "message" have it moved to "msg", so only one message key remains.
        if (super.containsKey("message")) {
            fluentPut(XResult.MSG, this.remove("message"));
        }
        // A stamp already in the source map is kept; only a missing one gets the current time.
        super.putIfAbsent(XResult.STAMP, XDateUtils.format("yyyy-MM-dd HH:mm:ss.SSS"));
    }

    /**
     * 构造
     *
     * @param map 数据
     * @return 结果
     */
    public static XResult of(final Map<String, Object> map) {
        return new XResult(map);
    }

    /**
     * 构造
     *
     * @param code 编号
     * @param msg 消息
     * @return 结果
     */
    public static XResult of(final String code, final String msg) {
        return new XResult(code, msg);
    }

    /**
     * 构造
     *
     * @param code 编号
     * @param msg 消息
     * @param data 数据
     * @return 结果
     */
    public static XResult of(final String code, final String msg, final Object data) {
        return new XResult(code, msg).setData(data);
    }


    /**
     * 构造
     *
     * @param code 编号
     * @param msg 消息
     * @return 结果
     */
    public static XResult of(final Integer code, final String msg) {
        // A null code throws NullPointerException.
        return new XResult(code.toString(), msg);
    }

    /**
     * 构造
     *
     * @param code 编号
     * @param msg 消息
     * @param data 数据
     * @return 结果
     */
    public static XResult of(final Integer code, final String msg, final Object data) {
        return new XResult(code.toString(), msg).setData(data);
    }

    /**
     * 构造
     *
     * @param e 异常
     * @return 结果
     */
    public static XResult of(final RestClientResponseException e) {
        log.warn("XResult.RestClientResponseException-{}", e.getStatusText(), e);
        // The raw HTTP status becomes the code, e.g. 404 gives "404", so such a result is never
        // isOk.
        return of(e.getRawStatusCode(), e.getLocalizedMessage());
    }

    /**
     * 构造
     *
     * @return 失败结果
     */
    public static XResult fail() {
        return fail("failure");
    }

    /**
     * 构造
     *
     * @param msg 消息
     * @return 失败结果
     */
    public static XResult fail(final String msg) {
        return new XResult(XResult.FAILURE_CODE, msg);
    }


    /**
     * 构造
     *
     * @return 成功结果
     */
    public static XResult ok() {
        return ok("ok");
    }

    /**
     * 构造
     *
     * @param msg 消息
     * @return 成功结果
     */
    public static XResult ok(final String msg) {
        return XResult.of(XResult.SUCCESS_CODE, msg);
    }

    /**
     * 构造
     *
     * @param msg 消息
     * @param data 数据
     * @return 成功结果
     */
    public static XResult ok(final String msg, final Object data) {
        return XResult.ok(msg).setData(data);
    }

    /**
     * 属性扩展，适合java8的链式调用
     *
     * @param key 关键字
     * @param value 值
     * @return 链本身
     */
    @Override
    public XResult fluentPut(final String key, final Object value) {
        return (XResult) super.fluentPut(key, value);
    }

    /**
     * 关键字属性变更
     *
     * @param okey 原关键字
     * @param nkey 新关键字
     * @return 结果
     */
    public XResult fluentSet(final String okey, final String nkey) {
        // This renames a key; if okey is absent, nkey is set to null.
        return fluentPut(nkey, this.remove(okey));
    }

    /**
     * 获取数据
     *
     * @param <T> 泛型
     * @return 数据
     */
    public <T> T getData() {
        // Falls back to "result" when "data" is absent or null. The cast is unchecked, so a wrong
        // T fails only where the caller uses the value.
        Object objectData = get(XResult.DATA);
        if (objectData == null) {
            objectData = get("result");
        }
        return (T) objectData;
    }

    /**
     * 放置数据
     *
     * @param data 数据源
     * @return 结果
     */
    public XResult setData(final Object data) {
        return fluentPut(XResult.DATA, data);
    }

    /**
     * 获得数据
     *
     * @return JSON数据
     */
    public JSONObject getJSONData() {
        JSONObject jsonData = map2json(XResult.DATA);
        if (jsonData == null) {
            jsonData = map2json("result");
        }
        // Never returns null; an empty JSONObject stands in when neither key holds a value.
        return jsonData == null ? new JSONObject() : jsonData;
    }

    /**
     * 转换JSON对象值
     *
     * @param key 关键字
     * @return JSONObject对象
     */
    private JSONObject map2json(final String key) {
        Object data = get(key);
        // An absent or null value returns null here, so getJSONData can try "result" next.
        if (data == null) {
            return null;
        }
        return this.getJSONObject(key);
    }

    /**
     * 获得编号
     *
     * @return 编号
     */
    public String getCode() {
        return this.getString(XResult.CODE);
    }

    /**
     * 放置编号
     *
     * @param code 编号
     * @return 结果
     */
    public XResult setCode(final Integer code) {
        return setCode(code.toString());
    }

    /**
     * 放置编号
     *
     * @param code 编号
     * @return 结果
     */
    public XResult setCode(final String code) {
        return fluentPut(XResult.CODE, code);
    }

    /**
     * 获得消息
     *
     * @return 消息
     */
    public String getMsg() {
        // A blank msg falls back to "message". Results built from a map have already had "message"
        // moved into msg.
        return StringUtils.defaultIfBlank(this.getString(XResult.MSG), this.getString("message"));
    }

    /**
     * 放置消息
     *
     * @param msg 消息
     * @return 结果
     */
    public XResult setMsg(final String msg) {
        return fluentPut(XResult.MSG, msg);
    }

    /**
     * 获得错误对象
     *
     * @return 错误对象JSON字符串
     */
    public String getOriginal() {
        return this.getString("original");
    }

    /**
     * 放置错误对象
     *
     * @param original 错误对象JSON字符串
     * @return 结果
     */
    public XResult setOriginal(final String original) {
        return fluentPut("original", original);
    }

    /**
     * 判断是否成功
     *
     * @return true为成功 false为失败
     */
    public boolean isOk() {
        // Only the exact string "1" counts as success; setCode(1) stores "1" as well.
        return XResult.SUCCESS_CODE.equals(this.getString(XResult.CODE));
    }
}
