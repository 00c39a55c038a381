package com.selrezo.app.infc;

/**
 * Implement try catch code need to pass callback method
 *
 */
public interface ICallback {
    /**
     * callback
     * @param params
     */
    void callback(Object params);
    /**
     * exception handler
     * @param params
     */
    void exceptionHandler(Object params);
}
