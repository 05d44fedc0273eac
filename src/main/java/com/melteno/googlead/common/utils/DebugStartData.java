/*
 * One ad request record; success is public and mutable so the instance already stored in a start
 * list can be changed when the load ends, and the report then counts it.
 */
package com.melteno.googlead.common.utils;

/**
 * desc   : 一次广告请求的记录（开始时间、是否填充）
 */
public class DebugStartData {
    public long startTime;
    public boolean success;

    public DebugStartData(long startTime, boolean success) {
        this.startTime = startTime;
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
