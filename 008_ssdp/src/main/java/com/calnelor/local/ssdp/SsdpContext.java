/*
 * Keeps request state for the current thread: the raw body and its REQUEST_DATA, which
 * SsdpParamResolver stores, along with a return code and description. current creates a holder on
 * first use in each thread. clean removes it, so a pooled thread doesn't carry one request's
 * values into the next.
 */
package com.calnelor.local.ssdp;

/**
 * SSDP请求上下文(线程内)
 */
public final class SsdpContext {

    private static final ThreadLocal<SsdpHolder> HOLDER = ThreadLocal.withInitial(SsdpHolder::new);

    private SsdpContext() {
    }

    /**
     * 当前线程的上下文, 不为null
     */
    public static SsdpHolder current() {
        return HOLDER.get();
    }

    /**
     * 清理当前线程的上下文
     */
    public static void clean() {
        HOLDER.remove();
    }

    /**
     * Plain mutable holder; only original and requestData have setters in this class.
     */
    public static class SsdpHolder {

        /** 原始请求报文 */
        private String original;

        /** 请求报文中的REQUEST_DATA */
        private Object requestData;

        /** 返回编码 */
        private String returnCode;

        /** 返回描述 */
        private String returnDesc;

        public String getOriginal() {
            return original;
        }

        public void setOriginal(String original) {
            this.original = original;
        }

        public Object getRequestData() {
            return requestData;
        }

        public void setRequestData(Object requestData) {
            this.requestData = requestData;
        }

        public String getReturnCode() {
            return returnCode;
        }

        public String getReturnDesc() {
            return returnDesc;
        }
    }
}
