package com.melteno.common.handler;

/**
 * The app's crash reporter, to which AppContext routes recorded exceptions and custom keys.
 */
public interface ExceptionHandler {

    void onException(Throwable e);

    void setExceptionCustomKey(String key, String value);
}
