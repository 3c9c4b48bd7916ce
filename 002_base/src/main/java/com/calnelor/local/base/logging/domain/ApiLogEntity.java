/*
 * Plain MyBatis-Plus entity for table T_API_LOG, holding one logged API call with its text
 * payloads and three timestamps through getters and setters. The migration classes read rows of it
 * by startTime, hand each row to event listeners, rewrite statusCode with the outcome, and then
 * copy and delete the row.
 */
package com.calnelor.local.base.logging.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

/**
 * 调用ID,调用方法，调用参数，调用结果，异常，调用开始时间，调用结束时间
 */
@TableName("T_API_LOG")
public class ApiLogEntity {

    /**
     * Primary key; ApiLogMigrateWriter collects these ids to delete migrated rows in one batch.
     */
    @TableId
    private Long    id;
    private String traceId;

    /**
     * During migration ApiLogMigrateEventPublisher prefixes this with S| when a listener handled
     * the row and F| otherwise, so 200 becomes S|200 or F|200 and a null becomes S|null.
     */
    private String statusCode;
    /**
     * Logged together with signature when no listener handles the row.
     */
    private String keyword;
    private String signature;
    private String request;
    private String response;
    private String exception;
    /**
     * Drives migration: ApiLogMigrateChunk selects rows whose startTime falls in one calendar day,
     * and ApiLogMigrateWriter takes its yyyyMM suffix from the first row's startTime.
     */
    private LocalDateTime startTime;
    private LocalDateTime stopTime;
    private LocalDateTime createTime;
    
    public void setId(final Long id) {
        this.id = id;
    }
    public void setTraceId(final String traceId) {
        this.traceId = traceId;
    }
    public void setStatusCode(final String statusCode) {
        this.statusCode = statusCode;
    }
    public void setKeyword(final String keyword) {
        this.keyword = keyword;
    }
    public void setSignature(final String signature) {
        this.signature = signature;
    }
    public void setRequest(final String request) {
        this.request = request;
    }
    public void setResponse(final String response) {
        this.response = response;
    }
    public void setException(final String exception) {
        this.exception = exception;
    }
    public void setStartTime(final LocalDateTime startTime) {
        this.startTime = startTime;
    }
    public void setStopTime(final LocalDateTime stopTime) {
        this.stopTime = stopTime;
    }
    public void setCreateTime(final LocalDateTime createTime) {
        this.createTime = createTime;
    }
    public Long getId() {
        return this.id;
    }
    public String getTraceId() {
        return this.traceId;
    }
    public String getStatusCode() {
        return this.statusCode;
    }
    public String getKeyword() {
        return this.keyword;
    }
    public String getSignature() {
        return this.signature;
    }
    public String getRequest() {
        return this.request;
    }
    public String getResponse() {
        return this.response;
    }
    public String getException() {
        return this.exception;
    }
    public LocalDateTime getStartTime() {
        return this.startTime;
    }
    public LocalDateTime getStopTime() {
        return this.stopTime;
    }
    public LocalDateTime getCreateTime() {
        return this.createTime;
    }
}
