package com.selvovo.app.master;

import java.io.IOException;

/**
 * Reports the outcome of Call.enqueue: an IOException or an InterceptorChain.
 */
public interface Callback {

    /**
     * Called when the call fails with an I/O error.
     */
    void onFailure(IOException e);

    /**
     * Called with the result of the call.
     */
    void onResponse(InterceptorChain response) throws IOException;
}
