// Stand-in for Google Play services' Task: a result that is already complete, as every stand-in
// here answers at once (see Tasks). Listeners run when they are added.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    private final T result;
    private final Exception exception;

    Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    /** The result, or the failure thrown when it is of the given class. */
    public <X extends Throwable> T getResult(Class<X> exceptionClass) throws X {
        if (exceptionClass.isInstance(exception)) throw exceptionClass.cast(exception);
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (isSuccessful()) listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) listener.onFailure(exception);
        return this;
    }
}
