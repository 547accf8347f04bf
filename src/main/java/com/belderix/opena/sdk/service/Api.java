/*
 * Declares the OpenA server calls as a Retrofit interface. Each method only builds a Call, and
 * nothing is sent until its user executes or enqueues it. Gson turns a reply either into a Result
 * wrapper around a dao type or into a bare Object. Path segments, query maps and body maps all
 * come from the caller, and the token string is passed in on every call that needs one.
 */
package com.belderix.opena.sdk.service;

import com.belderix.opena.sdk.dao.AlarmPhone;
import com.belderix.opena.sdk.dao.BindDev;
import com.belderix.opena.sdk.dao.Config;
import com.belderix.opena.sdk.dao.DevUser;
import com.belderix.opena.sdk.dao.FeedBack;
import com.belderix.opena.sdk.dao.LockStatus;
import com.belderix.opena.sdk.dao.PushStatus;
import com.belderix.opena.sdk.dao.Result;
import com.belderix.opena.sdk.dao.User;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The OpenA server's REST paths, relative to the API host (Configuration._APIHOST). The token goes
 * in the Authorization header; GET parameters go in the query, the others as a JSON body.
 */
public interface Api {

    /**
     * Sends no Authorization header, and each entry of the map becomes one query parameter.
     */
    @GET("api/get_verify_code")
    Call<Result<String>> getVerify(@QueryMap Map<String, Object> params);

    /**
     * The new password and any other fields travel in the JSON body, while the token identifies
     * the account.
     */
    @PUT("api/user/reset_password")
    Call<Result<String>> resetPass(@Header("Authorization") String token, @Body Map<String, Object> body);

    @GET("api/user/message")
    Call<Result<User>> getUserInfo(@Header("Authorization") String token);

    /**
     * Uses the same path as getUserInfo, told apart only by PUT. The body map holds String values
     * only, unlike the Object maps of most other bodies.
     */
    @PUT("api/user/message")
    Call<Result<User>> setUserInfo(@Header("Authorization") String token, @Body Map<String, String> body);

    /**
     * The {id} segment is filled from an int, so a lock user is addressed by a number here, while
     * device paths take a String.
     */
    @PUT("api/user/lock_user/{id}")
    Call<Result<DevUser>> setLockUserInfo(@Header("Authorization") String token, @Path("id") int id, @Body Map<String, String> body);

    /**
     * Typed as Call<Object>, so Gson builds plain maps, lists, strings and numbers from the reply
     * instead of a dao class, and the caller reads that tree itself.
     */
    @GET("api/user/device_user")
    Call<Object> getLockUserInfo(@Header("Authorization") String token, @QueryMap Map<String, Object> params);

    @POST("api/user/push/bind")
    Call<Result<String>> pushBind(@Header("Authorization") String token, @Body Map<String, Object> body);

    /**
     * PUT and the GET below share the push/accept path, and both replies are parsed as a
     * PushStatus.
     */
    @PUT("api/user/push/accept")
    Call<Result<PushStatus>> setPushStatus(@Header("Authorization") String token, @Body Map<String, Object> body);

    @GET("api/user/push/accept")
    Call<Result<PushStatus>> getPushStatus(@Header("Authorization") String token);

    /**
     * GET lists the bindings untyped, and POST on the same path creates one and returns a BindDev.
     */
    @GET("api/user/device/bind")
    Call<Object> getBindDevList(@Header("Authorization") String token);

    @POST("api/user/device/bind")
    Call<Result<BindDev>> devBind(@Header("Authorization") String token, @Body Map<String, Object> body);

    /**
     * is_admin goes in the query as an int, since this DELETE carries no body.
     */
    @DELETE("api/user/device/bind/{device}")
    Call<Result<String>> devUnBind(@Header("Authorization") String token, @Path("device") String device, @Query("is_admin") int isAdmin);

    /**
     * Uses the same device path as the unbind DELETE, but a PUT with a body changes the binding's
     * fields.
     */
    @PUT("api/user/device/bind/{device}")
    Call<Result<String>> setDevNick(@Header("Authorization") String token, @Path("device") String device, @Body Map<String, Object> body);

    @GET("api/user/device/open_door_status")
    Call<Result<LockStatus>> getLockStatus(@Header("Authorization") String token, @QueryMap Map<String, Object> params);

    /**
     * Like getOpen below, this takes its filters as query parameters and returns an untyped reply.
     */
    @GET("api/user/device/error_record")
    Call<Object> getAlarm(@Header("Authorization") String token, @QueryMap Map<String, Object> params);

    @GET("api/user/device_days_record")
    Call<Object> getOpen(@Header("Authorization") String token, @QueryMap Map<String, Object> params);

    @POST("api/user/feedback")
    Call<Result<FeedBack>> sendFeedBack(@Header("Authorization") String token, @Body Map<String, Object> body);

    /**
     * Only getVerify, getConfig and getBanner send no token.
     */
    @GET("api/config")
    Call<Result<Config>> getConfig();

    /**
     * Has no api/ prefix, so the path resolves directly under the base URL.
     */
    @GET("scroll")
    Call<Object> getBanner();

    /** The device's alarm phones. */
    @GET("api/user/device/alarm_phone/{device}")
    Call<Object> getAlarmPhone(@Header("Authorization") String token, @Path("device") String device);

    /** Body: device, phone. */
    @POST("api/user/device/alarm_phone")
    Call<Result<AlarmPhone>> addAlarmPhone(@Header("Authorization") String token, @Body Map<String, Object> body);

    /** Body: id, device, phone, created_at. */
    @PUT("api/user/alarm_phone/{id}")
    Call<Result<AlarmPhone>> putAlarmPhone(@Header("Authorization") String token, @Path("id") int id, @Body Map<String, Object> body);

    /**
     * Alarm phones are listed and added under api/user/device/..., but changed and deleted under
     * api/user/alarm_phone/{id} by numeric id.
     */
    @DELETE("api/user/alarm_phone/{id}")
    Call<Result<String>> delAlarmPhone(@Header("Authorization") String token, @Path("id") int id);

    /** The hijack phones of one lock user of the device. */
    @GET("api/user/device/hijack_phone/{device}/{user}")
    Call<Object> getHijackPhone(@Header("Authorization") String token, @Path("device") String device, @Path("user") int lockUserId);

    /** Body: device, phone, lock_user_id. */
    @POST("api/user/device/hijack_phone")
    Call<Result<AlarmPhone>> addHijackPhone(@Header("Authorization") String token, @Body Map<String, Object> body);

    /** Body: device, phone, created_at, lock_user_id. */
    @PUT("api/user/hijack_phone/{id}")
    Call<Result<AlarmPhone>> putHijackPhone(@Header("Authorization") String token, @Path("id") int id, @Body Map<String, Object> body);

    /**
     * Follows the same split as alarm phones: deletion goes by the numeric id, not by device and
     * user.
     */
    @DELETE("api/user/hijack_phone/{id}")
    Call<Result<String>> delHijackPhone(@Header("Authorization") String token, @Path("id") int id);

    @DELETE("api/user/device/share_user/{device}/{phone}")
    Call<Result<String>> delDeviceShareUser(@Header("Authorization") String token, @Path("device") String device, @Path("phone") String phone);
}
