/*
 * Scheduled job entry; authApplyJob takes no input and returns nothing.
 */
package com.calnelor.local.crc.openapi.service;

/**
 * 定时任务
 */
public interface JobService {

    void authApplyJob();
}
