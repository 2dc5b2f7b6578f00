package com.zenvira.deal.util;

/**
 * The outcome of an AsyncTask: either a result or the exception that stopped it.
 */
public class AsyncTaskResult<T> {

    private T result;
    private Exception error;

    public AsyncTaskResult(T result) {
        this.result = result;
    }

    public AsyncTaskResult(Exception error) {
        this.error = error;
    }

    public T getResult() {
        return result;
    }

    public Exception getError() {
        return error;
    }
}
