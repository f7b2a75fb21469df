/*
 * Hands each added request to a pool of four worker threads and tracks it in a set until its
 * outcome is delivered. Workers call finish, which posts to a main-thread Handler; there the
 * request leaves the set and deliver runs, so callbacks and a cancelAll made on the main thread
 * never overlap.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests on its own daemon threads and hands their outcome to the main thread.
 */
public class RequestQueue {
    private final Set<Request<?>> currentRequests = new HashSet<Request<?>>();
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Volley");
            // Daemon threads do not keep the process's VM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    public <T> Request<T> add(Request<T> request) {
        request.queue = this;
        synchronized (currentRequests) {
            currentRequests.add(request);
        }
        executor.execute(request);
        return request;
    }

    /**
     * Cancels every request with this tag; a cancelled request calls nothing.
     */
    public void cancelAll(Object tag) {
        synchronized (currentRequests) {
            for (Request<?> request : currentRequests) {
                // tag must not be null; requests without a tag never match.
                if (tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    <T> void finish(final Request<T> request, final T response, final VolleyError error) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                synchronized (currentRequests) {
                    currentRequests.remove(request);
                }
                request.deliver(response, error);
            }
        });
    }
}
