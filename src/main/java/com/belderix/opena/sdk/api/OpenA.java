/*
 * Builds requests to a remote account, device and message service and sends them through one
 * HttpSendParam per instance. Each public method first checks its required strings with
 * CommonFunc.checkPara; if that fails it calls illegalCallBack with the same FogCallBack and sends
 * nothing. Otherwise it appends query values to a Configuration endpoint, or puts fields into a
 * JSONObject sent as a UTF-8 JSON body. It then issues a GET, POST, PUT or DELETE with the
 * callback and, except in login and getVerifyCode, the jwt. config writes the host into a static
 * Configuration field shared by every instance.
 */
package com.belderix.opena.sdk.api;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.belderix.opena.sdk.helper.CommonFunc;
import com.belderix.opena.sdk.helper.Configuration;
import com.belderix.opena.sdk.helper.DecviceUserInfoParam;
import com.belderix.opena.sdk.helper.FogCallBack;
import com.belderix.opena.sdk.helper.UserInfoParam;
import com.belderix.opena.sdk.httputils.HttpSendParam;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OpenA接口类
 */

public class OpenA {
    /**
     * Carries every request built here; each OpenA creates its own.
     */
    private HttpSendParam hsp = new HttpSendParam();
    /**
     * Used only to report failed parameter checks back through the caller's callback.
     */
    private CommonFunc comfunc = new CommonFunc();

    /**
     * 配置API路径
     *
     * @param apiUrl
     */
    public static void config(String apiUrl) {
        // Static, so the new host applies to all OpenA instances at once.
        Configuration._APIHOST = apiUrl;
    }

    /**
     * 用户登录,  使用密码登录或验证码登录
     *
     * @param account
     * @param pwdOrCode
     * @param app_id
     * @param is_verifyCode
     * @param fcb
     */
    public void login(String account, String pwdOrCode, String app_id, boolean is_verifyCode, final FogCallBack fcb) {
        // All three values must pass checkPara, or illegalCallBack answers instead of a request.
        if (CommonFunc.checkPara(account, pwdOrCode, app_id)) {
            String url;
            if (is_verifyCode == false) {//使用密码登录
                // Values go through Uri.encode, so a password containing & or = stays one
                // parameter. The password form adds category=1, while the code form below sends
                // verify_code with no category; both use the same endpoint.
                url = Configuration.CHECKVERCODE() + "?account=" + Uri.encode(account) + "&password=" + Uri.encode(pwdOrCode) + "&app_id=" + Uri.encode(app_id) + "&category=1";
            } else {//使用验证码登录
                url = Configuration.CHECKVERCODE() + "?account=" + Uri.encode(account) + "&verify_code=" + Uri.encode(pwdOrCode) + "&app_id=" + Uri.encode(app_id);
            }
            if (CommonFunc.checkPara(url)) {
                hsp.doHttpGet(url, fcb);
            }
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }

    /**
     * 获取手机验证码
     *
     * @param account：只能为手机号
     * @param category：验证码类型。若为-1,不传该参数
     * @param fcb
     */
    public void getVerifyCode(String account, int category, final FogCallBack fcb) {
        if (CommonFunc.checkPara(account)) {
            String url = Configuration.GETVERCODE() + "?account=" + Uri.encode(account);
            // -1 leaves category out; category 2 appends &category=2 after the encoded account.
            if (-1 != category) {
                url += "&category=" + category;
            }
            hsp.doHttpGet(url, fcb);
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }


    /**
     * 重设用户密码
     *
     * @param password：用户的密码
     * @param fcb
     * @param jwt：用户登录令牌
     */
    public void resetPassword(String password, final FogCallBack fcb, String jwt) {
        // Only the token is checked; a null password leaves user_password out, since
        // JSONObject.put drops null values.
        if (CommonFunc.checkPara(jwt)) {
            JSONObject js = new JSONObject();
            try {
                js.put("user_password", password);
            } catch (JSONException e) {
                // A JSONException is only printed, and the request below is still sent with
                // whatever fields were added before it.
                e.printStackTrace();
            }
            RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString());
            hsp.doHttpPut(Configuration.RESETPASSWORD(), rb, fcb, jwt);
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }

    /**
     * 获取开门列表，根据天数统计的。
     *
     * @param device：设备名称
     * @param day：天数。若<=0，默认是7天
     * @param page：当前页面
     * @param fcb
     * @param jwt：用户登录令牌
     */
    public void getOpenDoorListByDay(String device, int day, int page, final FogCallBack fcb, String jwt) {
        if (CommonFunc.checkPara(device, jwt)) {
            // Non-positive paging falls back to defaults: device D, day 0 and page -3 give
            // ?device=D&days=7&page=1.
            if (day <= 0) day = 7;
            if (page <= 0) page = 1;
            String url = Configuration.GETOPENDOORLISTBYDAY() + "?device=" + device + "&days=" + day + "&page=" + page;
            hsp.doHttpGet(url, fcb, jwt);
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }

    /**
     * 获取开门列表
     *
     * @param device：设备名称
     * @param type：开门类型。-1:所有
     * @param day：天数。若<=0，默认是7天
     * @param page：当前页码
     * @param fcb
     * @param jwt：用户登录令牌
     */
    public void getOpenDoor(String device, int type, int day, int page, final FogCallBack fcb, String jwt) {
        if (CommonFunc.checkPara(device, jwt)) {
            if (day <= 0) day = 7;
            if (page <= 0) page = 1;
            // Here the device is a path segment, giving /D?days=7&page=1, with &type=3 appended
            // when type is 3 rather than -1.
            String url = Configuration.GETOPENDOOR() + "/" + device + "?days=" + day + "&page=" + page;
            if (type != -1) {
                url += "&type=" + type;
            }
            Log.d("OpenA", "url=" + url);
            hsp.doHttpGet(url, fcb, jwt);
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }

    /**
     * 获取当前开门状态
     *
     * @param device：设备名称
     * @param model：设备型号
     * @param timeStamp：android端时间戳
     * @param fcb
     * @param jwt：用户登录令牌
     */
    public void getOpenDoorStatus(String device, String model, String timeStamp, final FogCallBack fcb, String jwt) {
        // Checks device and timeStamp but not jwt. model goes in unchecked, so a null model is
        // dropped from the body by JSONObject.put.
        if (CommonFunc.checkPara(device, timeStamp)) {
            JSONObject js = new JSONObject();
            try {
                js.put("device", device);
                js.put("model", model);
                js.put("TimeStamp", timeStamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString());
            // POSTs the body keys device, model and TimeStamp, with the token passed along.
            hsp.doHttpPost(Configuration.OPEN_DOOR_STATUS(), rb, fcb, jwt);

        } else {
            comfunc.illegalCallBack(fcb);
        }
    }

    /**
     * 获取告警类型
     *
     * @param device：设备名称
     * @param fcb
     * @param jwt：用户登录令牌
     */
    public void getAlarm(String device, final FogCallBack fcb, String jwt) {
        if (CommonFunc.checkPara(device, jwt)) {
            String url = Configuration.GETALARMRECODE() + "?device=" + device;
            hsp.doHttpGet(url, fcb, jwt);
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }

    /**
     * 获取通知公告。
     *
     * @param device_id：设备id
     * @param push_type：推送类型，若<=0，默认为2
     * @param page：当前页码
     * @param message_id：(未使用)
     * @param fcb
     * @param jwt：用户登录令牌
     */
    public void getAlarmList(String device_id, int push_type, int page, int message_id, final FogCallBack fcb, String jwt) {
        if (CommonFunc.checkPara(device_id, jwt)) {
            // A push_type or page of 0 or less becomes 2 or 1, so push_type 0 and page 0 give
            // &push_type=2&page=1.
            if (push_type <= 0) push_type = 2;
            if (page <= 0) page = 1;
            String url = Configuration.GETALARMLIST() + "?device_id=" + device_id + "&push_type=" + push_type + "&page=" + page;
            hsp.doHttpGet(url, fcb, jwt);
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }

    /**
     * 获取用户的消息列表，支持分页
     *
     * @param device_id：(可选)
     * @param page：页码
     * @param fcb
     * @param jwt：用户登录令牌
     */
    public void getMessageList(String device_id, int page, final FogCallBack fcb, String jwt) {
        // Only the token is required; device_id narrows the list only when it passes checkPara.
        if (CommonFunc.checkPara(jwt)) {
            if (page <= 0) page = 1;
            // Shares the GETALARMLIST endpoint with getAlarmList but sends no push_type, so page 0
            // with device D gives ?page=1&device_id=D.
            String url = Configuration.GETALARMLIST() + "?page=" + page;
            if (CommonFunc.checkPara(device_id)) {
                url += "&device_id=" + device_id;
            }
            hsp.doHttpGet(url, fcb, jwt);
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }


    /**
     * 读消息
     *
     * @param push_id:告警消息编号
     * @param msg_status:消息状态
     * @param fcb
     * @param jwt：用户登录令牌
     */
    public void putPushMessage(int push_id, int msg_status, final FogCallBack fcb, String jwt) {
        // Sends push_id and msg_status by PUT to the same endpoint that getAlarmList and
        // getMessageList read with GET.
        if (CommonFunc.checkPara(jwt)) {
            JSONObject js = new JSONObject();
            try {
                js.put("push_id", push_id);
                js.put("msg_status", msg_status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString());
            hsp.doHttpPut(Configuration.GETALARMLIST(), rb, fcb, jwt);
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }

    /**
     * 设置用户信息
     *
     * @param user：用户的类
     * @param fcb
     * @param jwt：用户登录令牌
     */
    public void setUserInfo(UserInfoParam user, final FogCallBack fcb, String jwt) {
        // user must not be null, since its fields are read directly once the token passes.
        if (CommonFunc.checkPara(jwt)) {
            JSONObject js = new JSONObject();
            try {
                // Builds a partial update where each field is sent only when set. Gender 0 is sent
                // but -1 is not, age must be above 0, and with nothing set the body is {}.
                if (CommonFunc.checkPara(user.avatar)) js.put("user_avatar", user.avatar);
                if (user.gender > -1) js.put("user_sex", user.gender);
                if (user.age > 0) js.put("user_age", user.age);
                if (CommonFunc.checkPara(user.birthday)) js.put("user_birthday", user.birthday);
                if (CommonFunc.checkPara(user.city)) js.put("user_city", user.city);
                if (CommonFunc.checkPara(user.nickname)) js.put("user_name", user.nickname);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString());
            hsp.doHttpPut(Configuration.UPDATEUSERINFO(), rb, fcb, jwt);
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }

    /**
     * 获取用户的信息
     *
     * @param fcb
     * @param jwt：用户登录令牌
     */
    public void getUserInfo(final FogCallBack fcb, String jwt) {
        if (CommonFunc.checkPara(jwt)) {
            String url = Configuration.GETUSERINFO();
            hsp.doHttpGet(url, fcb, jwt);
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }

    /**
     * @param feedback_title：标题
     * @param feedback_content：反馈的内容
     * @param fcb
     * @param jwt：用户登录令牌
     */
    public void sendFeedBack(String feedback_title, String feedback_content, final FogCallBack fcb, String jwt) {
        // Requires only the content; the token is passed to doHttpPost unchecked.
        if (CommonFunc.checkPara(feedback_content)) {
            JSONObject js = new JSONObject();
            try {
                // A title that fails checkPara is sent as an empty string, so feedback_title is
                // always in the body.
                if (CommonFunc.checkPara(feedback_title)) {
                    js.put("feedback_title", feedback_title);
                } else {
                    js.put("feedback_title", "");
                }
                js.put("feedback_content", feedback_content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString());
            hsp.doHttpPost(Configuration.FEEDBACK(), rb, fcb, jwt);
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }

    /**
     * @param client_id： 推送的client id
     * @param fcb
     * @param jwt：用户登录令牌
     */
    public void openaPushClient(String client_id, final FogCallBack fcb, String jwt) {
        // Checks client_id only; jwt is passed on as given.
        if (CommonFunc.checkPara(client_id)) {
            JSONObject js = new JSONObject();
            try {
                js.put("client_id", client_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString());
            hsp.doHttpPost(Configuration.OPENA_PUSH_CLIENTID(), rb, fcb, jwt);
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }

    /**
     * 绑定设备。admin:1 = 设备管理员,admin:0=共享用户
     *
     * @param phone：手机号
     * @param device_id：设备id
     * @param is_admin：是否为管理员
     * @param fcb
     * @param jwt：用户登录令牌
     */
    public void openaBindDevice(String phone, String device_id, boolean is_admin, final FogCallBack fcb, String jwt) {
        if (CommonFunc.checkPara(phone, device_id)) {
            JSONObject js = new JSONObject();
            try {
                js.put("phone", phone);
                js.put("device_id", device_id);
                // The boolean travels as 1 for an administrator and 0 for a shared user.
                js.put("admin", is_admin == true ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString());
            hsp.doHttpPost(Configuration.OPENA_BINDDEVICE(), rb, fcb, jwt);
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }

    /**
     * 设备解绑
     *
     * @param phone：手机号
     * @param device_id：设备id
     * @param fcb
     * @param jwt：用户登录令牌
     */
    public void openaUnBindDevice(String phone, String device_id, final FogCallBack fcb, String jwt) {
        if (CommonFunc.checkPara(phone, device_id)) {
            JSONObject js = new JSONObject();
            try {
                js.put("phone", phone);
                js.put("device_id", device_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString());
            // Unbinding uses the bind endpoint with DELETE and a body holding phone and device_id.
            hsp.doHttpDelete(Configuration.OPENA_BINDDEVICE(), rb, fcb, jwt);
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }

    /**
     * 绑定设备后，编辑设备主人信息
     *
     * @param devUserInfo
     * @param fcb
     * @param jwt：用户登录令牌
     */
    public void setDeviceUserInfo(DecviceUserInfoParam devUserInfo, final FogCallBack fcb, String jwt) {
        // deviceId is required because it forms the path; the four user fields, sent with
        // capitalised keys, are each optional.
        if (CommonFunc.checkPara(jwt, devUserInfo.deviceId)) {
            JSONObject js = new JSONObject();
            try {
                if (CommonFunc.checkPara(devUserInfo.userId)) js.put("UserId", devUserInfo.userId);
                if (CommonFunc.checkPara(devUserInfo.userName))
                    js.put("UserName", devUserInfo.userName);
                if (CommonFunc.checkPara(devUserInfo.userAvatar))
                    js.put("UserAvatar", devUserInfo.userAvatar);
                if (CommonFunc.checkPara(devUserInfo.userType))
                    js.put("UserType", devUserInfo.userType);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString());
            // PUT to UPDATADEVINFO/deviceId, the same path getDevUserList reads with GET.
            String url = Configuration.UPDATADEVINFO() + "/" + devUserInfo.deviceId;
            hsp.doHttpPut(url, rb, fcb, jwt);
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }

    /**
     * 获取设备主人信息
     *
     * @param deviceId：device_id
     * @param type：信息类型，为空时获取所有用户信息
     * @param fcb
     * @param jwt：用户登录令牌
     */
    public void getDevUserList(String deviceId, String type, final FogCallBack fcb, String jwt) {
        if (CommonFunc.checkPara(jwt, deviceId)) {
            String url = Configuration.UPDATADEVINFO() + "/" + deviceId;
            // TextUtils.isEmpty treats null and an empty string alike, so either sends the request
            // with no type parameter.
            if (!TextUtils.isEmpty(type)) {
                url = url + "?type=" + type;
            }
            hsp.doHttpGet(url, fcb, jwt);
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }

    /**
     * 获取广告门面
     *
     * @param fcb
     * @param jwt：用户登录令牌
     */
    public void getBanners(final FogCallBack fcb, String jwt) {
        if (CommonFunc.checkPara(jwt)) {
            String url = Configuration.GETBANNER();
            hsp.doHttpGet(url, fcb, jwt);
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }


    /**
     * 获取推送状态
     *
     * @param client_id：推送的client id
     * @param fcb
     * @param jwt：用户登录令牌
     */
    public void getPushStatus(String client_id, final FogCallBack fcb, String jwt) {
        // Both the client id and token must pass; the client id goes into the query unencoded.
        if (CommonFunc.checkPara(client_id, jwt)) {
            String url = Configuration.PUSHTATUS() + "?client_id=" + client_id;
            hsp.doHttpGet(url, fcb, jwt);
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }

    /**
     * 设置通知栏状态
     *
     * @param client_id：推送的client id
     * @param accept
     * @param fcb
     * @param jwt：用户登录令牌
     */
    public void putPushStatus(String client_id, boolean accept, FogCallBack fcb, String jwt) {
        if (CommonFunc.checkPara(jwt, client_id)) {
            JSONObject js = new JSONObject();
            try {
                // Written with PUT to the same PUSHTATUS endpoint that getPushStatus reads, with
                // accept sent as 1 or 0.
                js.put("accept", accept == true ? 1 : 0);
                js.put("client_id", client_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString());
            hsp.doHttpPut(Configuration.PUSHTATUS(), rb, fcb, jwt);
        } else {
            comfunc.illegalCallBack(fcb);
        }
    }
}
