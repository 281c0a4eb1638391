// Stand-in for com.google.android.gms.tasks.Task (Play services Tasks API, not served on Maven Central).
// Tasks made by the stand-ins are already complete, so listeners run at once.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.concurrent.Executor;

public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
