package com.belderix.opena.sdk.helper;

/**
 * Reply of one OpenA request. onSuccess gets the body of every HTTP 200 reply, whatever its own
 * "code" holds; onFailure gets an HTTP error, a network error or a refused parameter. Both are
 * called on the request's worker thread.
 */
public abstract class FogCallBack {

    public abstract void onSuccess(String message);

    public abstract void onFailure(int code, String message);
}
