// Stand-in for com.google.android.gms.tasks.Tasks (Play services Tasks API): completed tasks only.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.concurrent.Executor;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Done<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Done<>(null, e);
    }

    private static final class Done<TResult> extends Task<TResult> {
        private final TResult result;
        private final Exception exception;

        Done(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public TResult getResult() {
            if (exception != null) {
                // Wraps the failure in IllegalStateException in this stub; Play services throws
                // RuntimeExecutionException instead.
                throw new IllegalStateException(exception);
            }
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            // Runs the listener at once on the calling thread, unlike Play services, which calls
            // it on the main thread.
            listener.onComplete(this);
            return this;
        }

        @Override
        public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
            executor.execute(() -> listener.onComplete(this));
            return this;
        }

        @Override
        public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
            if (exception == null) {
                listener.onSuccess(result);
            }
            return this;
        }

        @Override
        public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
            return addOnSuccessListener(listener);
        }

        @Override
        public Task<TResult> addOnFailureListener(OnFailureListener listener) {
            if (exception != null) {
                listener.onFailure(exception);
            }
            return this;
        }
    }
}
