/*
 * Stand-in for Google Play services' Task (sign-in service, not served here): an
 * answer that is already there, either a result or the exception that stands for it.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult mResult;
    private final Exception mException;

    public Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (mException == null)
            return mResult;
        if (exceptionType.isInstance(mException))
            throw exceptionType.cast(mException);
        throw new RuntimeException(mException);
    }
}
