/*
 * Static helpers that hand a task to a ListeningExecutorService through its submit_2, submit_3 or
 * submit_4 methods. Each returns the resulting Future unchanged, adding no handling of its own.
 */
package com.elrolix.guard;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public abstract class ExecutorSubmitter {
    public static Future submit(ListeningExecutorService es, Runnable r) {
        return es.submit_3(r);
    }

    public static Future submitWithResult(ListeningExecutorService es, Runnable r, Object val) {
        return es.submit_4(r, val);
    }

    public static Future submitCallable(ListeningExecutorService es, Callable e) {
        return es.submit_2(e);
    }
}
