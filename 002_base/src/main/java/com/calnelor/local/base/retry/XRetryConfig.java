/*
 * Plain settings holder with the same fields and defaults as the XRetry annotation. It is either
 * built per call from those attributes or supplied as the Spring bean that XRetry.config names.
 */
package com.calnelor.local.base.retry;

import java.util.concurrent.TimeUnit;

public class XRetryConfig {

    private String key = "";

    private String cron = "";

    /**
     * Read only when cron is blank; XRetryAspect converts it to milliseconds with timeUnit.
     */
    private long fixedRate = -1;

    /**
     * XRetryTask.init turns it into whole seconds with timeUnit. A result of zero or less, such as
     * from the default -1, sets no expiry time.
     */
    private long expiration = -1;

    private TimeUnit timeUnit = TimeUnit.SECONDS;

    /**
     * Unlike the other fields this starts as null; while it is null, XRetryAspect uses a copy with
     * the annotation's retryFor.
     */
    private Class<? extends Throwable>[] retryFor;

    public void setKey(final String key) {
        this.key = key;
    }

    public void setCron(final String cron) {
        this.cron = cron;
    }

    public void setFixedRate(final long fixedRate) {
        this.fixedRate = fixedRate;
    }

    public void setExpiration(final long expiration) {
        this.expiration = expiration;
    }

    public void setTimeUnit(final TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    public void setRetryFor(final Class<? extends Throwable>[] retryFor) {
        this.retryFor = retryFor;
    }

    public String getKey() {
        return key;
    }

    public String getCron() {
        return cron;
    }

    public long getFixedRate() {
        return fixedRate;
    }

    public long getExpiration() {
        return expiration;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public Class<? extends Throwable>[] getRetryFor() {
        return retryFor;
    }

}
