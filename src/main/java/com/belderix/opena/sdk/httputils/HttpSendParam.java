/*
 * Sends JSON requests with OkHttp and reports each outcome through a FogCallBack, away from the
 * caller's thread. POST, PUT and DELETE build their request in a static helper and then run it
 * synchronously on a newly started thread. GET builds its request on a new thread and hands it to
 * OkHttp's asynchronous queue. Responses and request failures go through the shared CommonFunc: a
 * successful body to succeesCBFilterUser, a non-2xx status or an exception to failureCBFilterUser.
 * An optional JWT, passed as the varargs tail, becomes the Authorization header.
 */
package com.belderix.opena.sdk.httputils;

import android.util.Log;

import com.belderix.opena.sdk.helper.CommonFunc;
import com.belderix.opena.sdk.helper.FogCallBack;
import com.belderix.opena.sdk.helper.MiCOConstParam;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpSendParam {

    /**
     * Log tag, used only by the GET failure handler.
     */
    private String   TAG                    = "---http---";

    /**
     * One CommonFunc per instance, shared by every request thread this object starts. It receives
     * all success and failure results before the callback does.
     */
    private CommonFunc comfunc 				= new CommonFunc();
    /**
     * Shared by every request this instance sends.
     */
    private OkHttpClient client = null;

    public HttpSendParam(){
        if (client == null) {     //okhttp 初始化
            // Built with default settings. Each HttpSendParam owns its own client, so separate
            // instances do not share a connection pool.
            client = new OkHttpClient.Builder()
                    .build();
        }
    }

    /**
     * Only jwt[0] is read, and any further values are ignored. It is sent unchanged as the
     * Authorization value, so the caller must supply any scheme prefix. With no jwt, the request
     * carries only the Content-Type header.
     */
    private static Request postRequest(String url, RequestBody formBody,String... jwt) {
        Request request ;
        if(jwt.length > 0){
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", jwt[0])
                    .build();
        }else {
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("Content-Type", "application/json")
                    .build();
        }
        return request;

    }


    /**
     * Returns at once. The callback later runs on the worker thread, not the caller's, so UI work
     * inside it must post to the main thread itself.
     */
    public void doHttpPost(final String httpsUrl, final RequestBody formBody, FogCallBack fogcb, final String... jwt) {
        final FogCallBack fogCallBack = fogcb;
        if (client != null) {

            Thread postJsonThread = new Thread() {
                @Override
                public void run() {
                    try {
                        Request request = postRequest(httpsUrl,formBody,jwt);
                        if(request != null){
                            String result ;
                            // execute() blocks this worker thread until the response arrives or
                            // the call fails.
                            Response response = client.newCall(request).execute();
                            if (!response.isSuccessful()){
                                // An HTTP error passes its status code and body text, for example
                                // 401 with the server's JSON, to the failure callback.
                                comfunc.failureCBFilterUser(response.code(),response.body().string(),fogCallBack);
                            }else{
                                result = response.body().string();
                                comfunc.succeesCBFilterUser(result,fogCallBack);
                            }
                        }
                    } catch (Exception e) {
                        // Network errors, unreadable bodies, invalid URLs and exceptions thrown
                        // inside either callback all land here, reported with EXCEPTIONCODE and
                        // the exception message, which may be null. If the success callback
                        // throws, the same callback then also receives a failure call.
                        comfunc.failureCBFilterUser(MiCOConstParam.EXCEPTIONCODE,e.getMessage(),fogCallBack);
                        e.printStackTrace();
                    }
                }
            };
            postJsonThread.start();
        }
    }

    /**
     * Same header rules as postRequest, but the body is sent as PUT.
     */
    private static Request putRequest(String url, RequestBody formBody,String... jwt) {
        Request request ;
        if(jwt.length > 0){
            request = new Request.Builder()
                    .url(url)
                    .put(formBody)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", jwt[0])
                    .build();
        }else {
            request = new Request.Builder()
                    .url(url)
                    .put(formBody)
                    .addHeader("Content-Type", "application/json")
                    .build();
        }
        return request;

    }
    /**
     * Mirrors doHttpPost: a new thread per call, a blocking execute, and the same success and
     * failure routing.
     */
    public void doHttpPut(final String httpsUrl, final RequestBody formBody, FogCallBack fogcb, final String... jwt) {
        final FogCallBack fogCallBack = fogcb;
        if (client != null) {

            Thread putJsonThread = new Thread() {
                @Override
                public void run() {
                    try {
                        Request request = putRequest(httpsUrl,formBody,jwt);
                        if(request != null){
                            String result ;
                            Response response = client.newCall(request).execute();
                            if (!response.isSuccessful()){
                                comfunc.failureCBFilterUser(response.code(),response.body().string(),fogCallBack);
                            }else{
                                result = response.body().string();
                                comfunc.succeesCBFilterUser(result,fogCallBack);
                            }
                        }
                    } catch (Exception e) {
                        comfunc.failureCBFilterUser(MiCOConstParam.EXCEPTIONCODE,e.getMessage(),fogCallBack);
                        e.printStackTrace();
                    }
                }
            };
            putJsonThread.start();
        }
    }

    /**
     * Unlike the other verbs, the new thread only builds and enqueues the request. OkHttp's
     * dispatcher then runs it and calls back on one of its own threads, so this extra thread ends
     * right after the enqueue.
     */
    public void doHttpGet(final String httpsUrl,FogCallBack fogcb, final String... jwt) {
        final FogCallBack fogCallBack = fogcb;
        if (client != null) {

            Thread getJsonThread = new Thread() {
                @Override
                public void run() {
                    try {
                        Request request ;
                        // jwt[0] becomes the Authorization header when present. No method is set,
                        // so the builder's default GET is used.
                        if(jwt.length > 0){
                            request = new Request.Builder()
                                    .url(httpsUrl)
                                    .addHeader("Content-Type", "application/json")
                                    .addHeader("Authorization", jwt[0])
                                    .build();
                        }else {
                            request = new Request.Builder()
                                    .url(httpsUrl)
                                    .addHeader("Content-Type", "application/json")
                                    .build();
                        }


                        if(request != null){
                            client.newCall(request).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Log.d(TAG,"onFailure");
                                    comfunc.failureCBFilterUser(MiCOConstParam.EXCEPTIONCODE,e.getMessage(),fogCallBack);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    String result ;
                                    // isSuccessful means a status from 200 to 299.
                                    if (response.isSuccessful()){
                                        result = response.body().string();
                                        comfunc.succeesCBFilterUser(result,fogCallBack);
                                    }else{
                                        try {
                                            comfunc.failureCBFilterUser(response.code(),response.body().string(),fogCallBack);
                                        } catch (Exception excep) {
                                            // If reading the error body or running the failure
                                            // callback throws, that exception is replaced by an
                                            // IOException whose message names the response.
                                            throw new IOException("Unexpected code " + response);
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Reached only if building or enqueuing the request throws, for example on
                        // an unparsable URL. The exception is printed, and the callback is not
                        // called.
                        e.printStackTrace();
                    }
                }
            };
            getJsonThread.start();
        }
    }

    /**
     * DELETE with a body. Header rules match postRequest.
     */
    private static Request deleteRequest(String url, RequestBody formBody,String... jwt) {
        Request request ;
        if(jwt.length > 0){
            request = new Request.Builder()
                    .url(url)
                    .delete(formBody)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", jwt[0])
                    .build();
        }else {
            request = new Request.Builder()
                    .url(url)
                    .delete(formBody)
                    .addHeader("Content-Type", "application/json")
                    .build();
        }
        return request;

    }

    /**
     * Same threading and callback routing as doHttpPost.
     */
    public void doHttpDelete(final String httpsUrl, final RequestBody formBody, FogCallBack fogcb, final String... jwt) {
        final FogCallBack fogCallBack = fogcb;
        if (client != null) {

            Thread deleteJsonThread = new Thread() {
                @Override
                public void run() {
                    try {
                        Request request = deleteRequest(httpsUrl,formBody,jwt);
                        if(request != null){
                            String result ;
                            Response response = client.newCall(request).execute();
                            if (!response.isSuccessful()){
                                comfunc.failureCBFilterUser(response.code(),response.body().string(),fogCallBack);
                            }else{
                                result = response.body().string();
                                comfunc.succeesCBFilterUser(result,fogCallBack);
                            }
                        }
                    } catch (Exception e) {
                        comfunc.failureCBFilterUser(MiCOConstParam.EXCEPTIONCODE,e.getMessage(),fogCallBack);
                        e.printStackTrace();
                    }
                }
            };
            deleteJsonThread.start();
        }
    }
}
