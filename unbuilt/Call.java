/*
 * Contract for a single request: read it, run it synchronously or enqueue it with a Callback, and
 * cancel it; Factory creates calls.
 */
package com.selvovo.app.master;

import java.io.IOException;

public interface Call extends Cloneable {

    HttpResponse request();

    InterceptorChain execute() throws IOException;


    interface Factory {
        Call newCall(HttpResponse request);
    }

    void enqueue(Callback callback);

    void cancel();

    boolean isCanceled();
}
