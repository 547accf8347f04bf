/*
 * Runs the app's calls to the OpenA server from intents. onHandleIntent reads the stored token,
 * picks a handler by intent action, and that handler turns the intent extras into a request,
 * queues it through OpenA's API and returns. Replies come back later in Retrofit callbacks and are
 * broadcast on the default EventBus as a MsgEvent with an action name and a result code. The code
 * is -1 when the call failed or had no body, and many events also carry the message, often as a
 * JSON string. When the server returns the invalid-token code, most handlers post a TokenEvent
 * instead, so listeners for that action get no MsgEvent. uploadImg is the one handler that calls
 * others, passing its result on in the intent's img extra.
 */
package com.belderix.biosec.service

import android.app.IntentService
import android.content.Intent
import android.text.TextUtils
import com.igexin.sdk.PushManager
import com.belderix.biosec.base.OpenACode.FAIL_TOKEN_INVALID
import com.belderix.biosec.event.MsgEvent
import com.belderix.biosec.event.TokenEvent
import com.belderix.biosec.utils.GsonUtils
import com.belderix.biosec.utils.ImageUtils
import com.belderix.biosec.utils.Logs
import com.belderix.biosec.utils.SpUtils
import com.belderix.opena.sdk.dao.AlarmPhone
import com.belderix.opena.sdk.dao.BindDev
import com.belderix.opena.sdk.dao.Config
import com.belderix.opena.sdk.dao.DevUser
import com.belderix.opena.sdk.dao.FeedBack
import com.belderix.opena.sdk.dao.LockStatus
import com.belderix.opena.sdk.dao.PushStatus
import com.belderix.opena.sdk.dao.Result
import com.belderix.opena.sdk.dao.User
import com.belderix.opena.sdk.service.OpenA
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * IntentService queues the incoming intents and hands them one at a time to onHandleIntent on a
 * single worker thread; the constructor argument only names that thread.
 */
class OpenaDataService : IntentService("") {
    private val TAG = "OpenA"
    /**
     * Set at the start of every onHandleIntent, so handlers must not run before it is assigned
     * (lateinit would throw). Each handler passes the string when it creates its call, so a later
     * intent replacing it does not change a request already queued.
     */
    lateinit var token:String
    /**
     * Returns as soon as the chosen handler has queued its request, so results never come back
     * through this method, only through the EventBus posts in the callbacks.
     */
    override fun onHandleIntent(intent:Intent?) {
        // A null intent is dropped without posting any event.
        intent ?: return
        // Re-read from SpUtils on every intent, so a token saved after a new login is used by the
        // next request without restarting the service.
        token = "Token ${SpUtils.get(this,"token","") as String}"
        // Actions with no matching branch fall through silently and post nothing.
        when(intent.action){
            "action_set_user_info" ->{
                setUserInfo(intent)
            }

            "action_get_use_info" ->{
                getUserInfo()
            }
            "action_upload_img" ->{
                uploadImg(intent)
            }
            "action_get_dev_user_list" ->{
                getDevUserList(intent)
            }
            "action_reset_password"->{
                resetPass(intent)
            }
            "action_update_client_id" ->{
                // Takes no extras; the client id comes from the push SDK at the moment the intent
                // is handled.
                pushClient()
            }
            "action_set_push_switch" ->{
                setPushSwitch(intent)
            }
            "action_get_push_switch" ->{
                getPushSwitch()
            }
            "action_dev_bind_list" ->{
                getBindDevList(intent)
            }
            "action_bind_dev_opena" ->{
                bindDev(intent)
            }
            "action_opena_unbind" ->{
                unbindDev(intent)
            }
            "action_get_lock_status"->{
                getLockStatus(intent)
            }
            "action_get_door_alarm"->{
                getAlarm(intent)
            }
            "action_get_door_open","action_open_door_record"->{
                getOpen(intent)
            }
            "action_send_feed_back"->{
                sendFeedBack(intent)
            }
            "action_get_config"-> getConfig()
            "action_set_dev_nick"-> setDevNick(intent)
            "action_get_dev_banner"-> getBanner()
            "action_get_alarm_phone"-> getAlarmPhone(intent)
            "action_del_alarm_phone"-> delAlarmPhone(intent)
            "action_put_alarm_phone"-> putAlarmPhone(intent)
            "action_add_alarm_phone"-> addAlarmPhone(intent)
            "action_get_jc_alarm"-> getHijackPhone(intent)
            "action_add_jc_alarm"-> addHijackPhone(intent)
            "action_put_jc_alarm"-> putHijackPhone(intent)
            "action_del_jc_alarm"-> delHijackPhone(intent)
            "action_del_share_user"-> delDeviceShareUser(intent)
            "action_set_dev_use_nick" -> setDevUserInfo(intent)
            "action_get_verify_code" -> getVerify(intent)
        }
    }

    /**
     * Sends no token. The flag extra defaults to -1 when absent, and -1 keeps the flag key out of
     * the map; for example flag 2 gives the keys account, flag=2 and appid.
     */
    private fun getVerify(intent: Intent) {
        val account = intent.getStringExtra("phone")
        val flag = intent.getIntExtra("flag",-1)
        val map =HashMap<String,Any>()
        map["account"] = account
        if (flag != -1)map["flag"] = flag
        map["appid"] = "YOUR_APP_ID"
        OpenA.getInstance().createApi().getVerify(map).enqueue(object : Callback<Result<String>> {
            override fun onResponse(call: Call<Result<String>>?, response: Response<Result<String>>?) {
                val body = response?.body()
                // No invalid-token check here, so every reply becomes a MsgEvent with the server
                // code, or -1 when there is no body.
                EventBus.getDefault().post(MsgEvent(intent.action,body?.code ?:-1))
            }
            override fun onFailure(call: Call<Result<String>>?, t: Throwable?) {
                Logs.e(TAG,"getVerify onFailure",t)
                EventBus.getDefault().post(MsgEvent(intent.action, -1))
            }
        })
    }

    /**
     * Sends only the new password with the current token; the map has no other field.
     */
    private fun resetPass(intent:Intent) {
        val pass = intent.getStringExtra("password")
        val map = mapOf("password" to pass)
        val api = OpenA.getInstance().createApi()
        api.resetPass(token,map).enqueue(object:Callback<Result<String>>{
            override fun onResponse(call: Call<Result<String>>?, response: Response<Result<String>>?) {
                val body = response?.body()
                // A body whose code equals FAIL_TOKEN_INVALID.code becomes a TokenEvent with
                // action_invalid_token, and the caller's action gets no MsgEvent. A missing body,
                // such as an HTTP error reply, falls to the else branch and is reported as -1.
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    EventBus.getDefault().post(MsgEvent(intent.action,body?.code ?:-1))
                }
            }

            override fun onFailure(call: Call<Result<String>>?, t: Throwable?) {
                Logs.e(TAG,"resetPass onFailure",t)
                EventBus.getDefault().post(MsgEvent(intent.action, -1))
            }
        })
    }
    /**
     * Ignores the intent's extras and reports under the fixed action_get_use_info name, so this
     * reply looks the same as the second event posted by setUserInfo.
     */
    private fun getUserInfo() {
        val api = OpenA.getInstance().createApi()
        api.getUserInfo(token).enqueue(object:Callback<Result<User>>{
            override fun onResponse(call: Call<Result<User>>?, response: Response<Result<User>>?) {
                val body = response?.body()
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    // When the body or its message is null, the literal string "{}" is passed to
                    // bean2Str in place of the User, with the code still from the body or -1.
                    EventBus.getDefault().post(MsgEvent("action_get_use_info",body?.code ?:-1, GsonUtils.bean2Str(body?.message?:"{}")))
                }
            }
            override fun onFailure(call: Call<Result<User>>?, t: Throwable?) {
                Logs.e(TAG,"getUserInfo onFailure",t)
                EventBus.getDefault().post(MsgEvent("action_get_use_info", -1))
            }
        })
    }
    /**
     * Used both for action_set_user_info and, through uploadImg, with the uploaded avatar. It
     * returns at once after queuing, so the events below arrive later.
     */
    private fun setUserInfo(intent:Intent) {
        val nick = intent.getStringExtra("nick")
        val img = intent.getStringExtra("img")
        val map = HashMap<String,String>()
        // Only the extras that are present go into the map, so the request may carry only
        // username, only avatar, or both. With neither extra the map is empty and the request is
        // still sent.
        if (nick != null)map["username"] = nick
        if (img != null)map["avatar"] = img
        val api = OpenA.getInstance().createApi()
        api.setUserInfo(token,map).enqueue(object:Callback<Result<User>>{
            override fun onResponse(call: Call<Result<User>>?, response: Response<Result<User>>?) {
                val body = response?.body()
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    // Literal action names are used instead of intent.action because uploadImg also
                    // calls this method with an "action_upload_img" intent. The second event makes
                    // profile listeners refresh from the returned user.
                    EventBus.getDefault().post(MsgEvent("action_set_user_info",body?.code ?:-1))
                    EventBus.getDefault().post(MsgEvent("action_get_use_info",body?.code ?:-1, GsonUtils.bean2Str(body?.message ?:"{}")))
                }
            }
            // Only logs here; neither action_set_user_info nor action_get_use_info is posted on a
            // network failure.
            override fun onFailure(call: Call<Result<User>>?, t: Throwable?) {
                Logs.e(TAG,"setUserInfo onFailure",t)
            }
        })
    }

    /**
     * Calls ImageUtils.upload directly and waits for its return value, so the upload runs on the
     * IntentService worker thread before any API call is queued.
     */
    private fun uploadImg(intent: Intent) {
        val path = intent.getStringExtra("img")
        val dir = intent.getStringExtra("dir")
        // The img extra must be present: it holds a local file path on entry, and File throws
        // NullPointerException when given null.
        val file = File(path)
        val upload = ImageUtils.upload(file,token)
        // A null result stops the chain: only a -1 event under action_upload_img is posted, and no
        // profile or device-user update is sent.
        if (upload == null){
            EventBus.getDefault().post(MsgEvent(intent.action,-1))
            return
        }
        // Overwrites the path with the upload result, so the chained handler below reads the
        // uploaded value from the img extra instead of the local path.
        intent.putExtra("img",upload)
        // Only dir "user" updates the account profile. Any other value, including a missing dir,
        // goes to setDevUserInfo, which then needs the uuid, id and optional nick extras on this
        // same intent.
        if (dir == "user"){
            SpUtils.put(this,"oaavatar",upload)
            // Code 0 is posted before the profile update is even queued, so it reports only the
            // upload; the profile result arrives later as action_set_user_info.
            EventBus.getDefault().post(MsgEvent(intent.action,0,upload))
            setUserInfo(intent)
        }else{
            // No action_upload_img success event is posted on this branch; the outcome arrives
            // only as action_set_dev_user_avatar from setDevUserInfo.
            setDevUserInfo(intent)
        }
    }

    private fun setDevUserInfo(intent:Intent) {
        // id is sent as the lock user's id argument and defaults to 0 when the extra is missing.
        val id = intent.getIntExtra("id",0)
        val uuid = intent.getStringExtra("uuid")
        val img = intent.getStringExtra("img")
        val nick = intent.getStringExtra("nick")
        // With neither a nick nor an img, no request is sent and no event is posted, so a caller
        // waiting for a reply gets none.
        if (TextUtils.isEmpty(img) && TextUtils.isEmpty(nick))return
        // The device key is always sent; user_name and user_avatar are added only when their extra
        // is non-empty.
        val map = hashMapOf("device" to uuid)
        if (!TextUtils.isEmpty(nick))map["user_name"] = nick
        if (!TextUtils.isEmpty(img))map["user_avatar"] = img
        val api = OpenA.getInstance().createApi()
        api.setLockUserInfo(token,id,map).enqueue(object:Callback<Result<DevUser>> {
            override fun onResponse(call: Call<Result<DevUser>>?, response: Response<Result<DevUser>>?) {
                val body = response?.body()
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    // One event per field that was sent, each carrying the value sent. A call with
                    // both nick and img therefore posts two events with the same code, the avatar
                    // event first.
                    if (!TextUtils.isEmpty(img)){
                        EventBus.getDefault().post(MsgEvent("action_set_dev_user_avatar",body?.code ?:-1,img))
                    }
                    if (!TextUtils.isEmpty(nick)){
                        EventBus.getDefault().post(MsgEvent("action_set_dev_use_nick",body?.code ?:-1,nick))
                    }

                }
            }
            override fun onFailure(call: Call<Result<DevUser>>?, t: Throwable?) {
                Logs.e(TAG,"setUserInfo onFailure",t)
                // The failure path posts the same per-field events as the success path, with code
                // -1.
                if (!TextUtils.isEmpty(img)){
                    EventBus.getDefault().post(MsgEvent("action_set_dev_user_avatar",-1,img))
                }
                if (!TextUtils.isEmpty(nick)){
                    EventBus.getDefault().post(MsgEvent("action_set_dev_use_nick",-1,nick))
                }

            }
        })
    }

    private fun getDevUserList(intent: Intent) {
        val uuid = intent.getStringExtra("uuid")
        val map = mapOf("device" to uuid)
        val api = OpenA.getInstance().createApi()
        // The body is typed Any (Gson gives maps) and read again as Result<*>; the list message is
        // then serialized to a JSON string for the event.
        api.getLockUserInfo(token,map).enqueue(object:Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                // The round trip through a JSON string turns Gson's generic map into a raw Result,
                // so body.code can be read; message stays a generic Gson value, here a list of
                // maps.
                val body = response?.body()?.let { GsonUtils.str2Bean(GsonUtils.bean2Str(it), Result::class.java) }
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    // The cast fails with ClassCastException if the message is not a list; a null
                    // message sends the literal "[]" to bean2Str.
                    EventBus.getDefault().post(MsgEvent("action_get_dev_user_list",body?.code ?:-1, GsonUtils.bean2Str(body?.message as List<*>?:"[]")))
                }
            }
            // Only logs; no action_get_dev_user_list event is posted on a network failure.
            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                Logs.e(TAG,"getDevUserList onFailure",t)
            }
        })
    }

    /**
     * Binds this install's push client id to the account.
     */
    private fun pushClient() {
        val cid = PushManager.getInstance().getClientid(this)
        val map = mapOf("client_id" to cid)
        val api = OpenA.getInstance().createApi()
        api.pushBind(token,map).enqueue(object:Callback<Result<String>> {
            override fun onResponse(call: Call<Result<String>>?, response: Response<Result<String>>?) {
                val body = response?.body()
                // No invalid-token check; the event always carries null data, so listeners only
                // get the code.
                EventBus.getDefault().post(MsgEvent("action_update_client_id",body?.code ?:-1,null))
            }
            override fun onFailure(call: Call<Result<String>>?, t: Throwable?) {
                Logs.e(TAG,"pushClient onFailure",t)
                EventBus.getDefault().post(MsgEvent("action_update_client_id",-1,null))
            }
        })
    }

    private fun setPushSwitch(intent:Intent) {
        // A missing switch extra is sent as -1 rather than left out of the map.
        val sw = intent.getIntExtra("switch",-1)
        val map = mapOf("switch" to sw)
        val api = OpenA.getInstance().createApi()
        api.setPushStatus(token,map).enqueue(object:Callback<Result<PushStatus>> {
            override fun onResponse(call: Call<Result<PushStatus>>?, response: Response<Result<PushStatus>>?) {
                val body = response?.body()
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    // The reply carries the PushStatus returned by the server as JSON, so the
                    // caller sees the state after the change.
                    EventBus.getDefault().post(MsgEvent(intent.action,body?.code ?:-1,GsonUtils.bean2Str(body?.message?:"{}")))
                }
            }
            override fun onFailure(call: Call<Result<PushStatus>>?, t: Throwable?) {
                Logs.e(TAG,"setPushSwitch onFailure",t)
                EventBus.getDefault().post(MsgEvent(intent.action,-1))
            }
        })
    }

    /**
     * Reports under the fixed action_get_push_switch name with the PushStatus as JSON, or the
     * literal "{}" passed to bean2Str when the body or message is null.
     */
    private fun getPushSwitch(){
        val api = OpenA.getInstance().createApi()
        api.getPushStatus(token).enqueue(object:Callback<Result<PushStatus>> {
            override fun onResponse(call: Call<Result<PushStatus>>?, response: Response<Result<PushStatus>>?) {
                val body = response?.body()
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    EventBus.getDefault().post(MsgEvent("action_get_push_switch",body?.code ?:-1,GsonUtils.bean2Str(body?.message ?:"{}")))
                }
            }
            override fun onFailure(call: Call<Result<PushStatus>>?, t: Throwable?) {
                Logs.e(TAG,"getPushSwitch onFailure",t)
                EventBus.getDefault().post(MsgEvent("action_get_push_switch",-1))
            }
        })
    }

    /**
     * The intent is not read; the token alone selects the account's devices, and the reply goes
     * under the fixed action_dev_bind_list name.
     */
    private fun getBindDevList(intent:Intent) {
        val api = OpenA.getInstance().createApi()
        api.getBindDevList(token).enqueue(object:Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                val body = response?.body()?.let { GsonUtils.str2Bean(GsonUtils.bean2Str(it), Result::class.java) }
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    // Same conversion as in getDevUserList: a non-list message throws
                    // ClassCastException, and null becomes the literal "[]".
                    EventBus.getDefault().post(MsgEvent("action_dev_bind_list",body?.code ?:-1, GsonUtils.bean2Str(body?.message as List<*>?:"[]")))
                }
            }
            // Only logs; no event is posted on a network failure.
            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                Logs.e(TAG,"bindDev onFailure",t)
            }
        })
    }

    private fun bindDev(intent:Intent) {
        val uuid = intent.getStringExtra("uuid")
        // The boolean isAdmin extra is sent as is_admin 1 or 0, defaulting to 0 when absent.
        val auth = intent.getBooleanExtra("isAdmin",false)
        // Any bindTag other than 0 mutes the MsgEvent on both success and failure. For example,
        // bindTag 1 with a good reply posts nothing, but an invalid-token reply still posts a
        // TokenEvent.
        val bindTag = intent.getIntExtra("bindTag",0)
        val name = intent.getStringExtra("device_name")
        val map = mapOf("device" to uuid,"is_admin" to (if (auth) 1 else 0),"device_name" to name)
        val api = OpenA.getInstance().createApi()
        api.devBind(token,map).enqueue(object:Callback<Result<BindDev>> {
            override fun onResponse(call: Call<Result<BindDev>>?, response: Response<Result<BindDev>>?) {
                val body = response?.body()
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    if (bindTag == 0 )
                    // The event data is the uuid sent, not the returned BindDev, so listeners can
                    // match the reply to the device they asked for.
                    EventBus.getDefault().post(MsgEvent(intent.action,body?.code ?:-1,uuid))
                }
            }
            override fun onFailure(call: Call<Result<BindDev>>?, t: Throwable?) {
                Logs.e(TAG,"bindDev onFailure",t)
                if (bindTag == 0 )
                    EventBus.getDefault().post(MsgEvent(intent.action,-1,uuid))
            }
        })
    }

    private fun unbindDev(intent:Intent) {
        val uuid = intent.getStringExtra("uuid")
        val auth = intent.getBooleanExtra("isAdmin",false)
        val api = OpenA.getInstance().createApi()
        // uuid and the 1/0 admin flag go as separate call arguments rather than in a map. There is
        // no invalid-token check, so that code reaches listeners as a plain MsgEvent code.
        api.devUnBind(token,uuid,if (auth) 1 else 0).enqueue(object:Callback<Result<String>> {
            override fun onResponse(call: Call<Result<String>>?, response: Response<Result<String>>?) {
                val body = response?.body()
                EventBus.getDefault().post(MsgEvent(intent.action,body?.code ?:-1))
            }
            override fun onFailure(call: Call<Result<String>>?, t: Throwable?) {
                Logs.e(TAG,"unbindDev onFailure",t)
                EventBus.getDefault().post(MsgEvent(intent.action,-1))
            }
        })
    }

    private fun getLockStatus(intent:Intent){
        val uuid = intent.getStringExtra("uuid")
        val map = mapOf("device" to uuid)
        val api = OpenA.getInstance().createApi()
        api.getLockStatus(token,map).enqueue(object:Callback<Result<LockStatus>> {
            override fun onResponse(call: Call<Result<LockStatus>>?, response: Response<Result<LockStatus>>?) {
                val body = response?.body()
                // Posts the LockStatus object itself, not a JSON string, or null when there is no
                // body. There is no invalid-token check.
                EventBus.getDefault().post(MsgEvent(intent.action,body?.code ?:-1,body?.message))
            }
            override fun onFailure(call: Call<Result<LockStatus>>?, t: Throwable?) {
                Logs.e(TAG,"getLockStatus onFailure",t)
                EventBus.getDefault().post(MsgEvent(intent.action,-1))
            }

        })
    }

    private fun getAlarm(intent:Intent) {
        val uuid = intent.getStringExtra("uuid")
        // id is read with a default of 0 and always sent in the map alongside the device uuid.
        val id = intent.getIntExtra("id",0)
        val map = HashMap<String,Any>()
        map["device"] = uuid
        map["id"] = id
        val api = OpenA.getInstance().createApi()
        api.getAlarm(token,map).enqueue(object:Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                val body = response?.body()?.let { GsonUtils.str2Bean(GsonUtils.bean2Str(it), Result::class.java) }
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    // Posts the message list as a JSON string; a non-list message throws
                    // ClassCastException, and null becomes the literal "[]".
                    EventBus.getDefault().post(MsgEvent(intent.action,body?.code ?:-1, GsonUtils.bean2Str(body?.message as List<*>?:"[]")))
                }
            }
            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                Logs.e(TAG,"getAlarm onFailure",t)
                EventBus.getDefault().post(MsgEvent(intent.action,-1))
            }
        })
    }

    /**
     * Serves two actions. Replies use intent.action, so each caller receives the action it sent.
     */
    private fun getOpen(intent:Intent) {
        val uuid = intent.getStringExtra("uuid")
        // A type of -1, the default when the extra is missing, keeps user_type out of the map; for
        // example type 1 adds user_type=1, while id is sent even when it is 0.
        val type = intent.getIntExtra("type",-1)
        val id = intent.getIntExtra("id",0)
        val map = HashMap<String,Any>()
        map["device"] = uuid
        map["id"] = id
        if (type != -1) map["user_type"] = type
        val api = OpenA.getInstance().createApi()
        api.getOpen(token,map).enqueue(object:Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                val body = response?.body()?.let { GsonUtils.str2Bean(GsonUtils.bean2Str(it), Result::class.java) }
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    EventBus.getDefault().post(MsgEvent(intent.action,body?.code ?:-1, GsonUtils.bean2Str(body?.message as List<*>?:"[]")))
                }
            }
            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                Logs.e(TAG,"getOpen onFailure",t)
                EventBus.getDefault().post(MsgEvent(intent.action,-1))
            }
        })
    }

    /**
     * The msg extra is sent unchanged as feedback_content; the reply reports only the code, with
     * no data.
     */
    private fun sendFeedBack(intent:Intent) {
        val msg = intent.getStringExtra("msg")
        val map = mapOf("feedback_content" to msg)
        val api = OpenA.getInstance().createApi()
        api.sendFeedBack(token,map).enqueue(object:Callback<Result<FeedBack>> {
            override fun onResponse(call: Call<Result<FeedBack>>?, response: Response<Result<FeedBack>>?) {
                val body = response?.body()
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    EventBus.getDefault().post(MsgEvent(intent.action,body?.code ?:-1))
                }
            }
            override fun onFailure(call: Call<Result<FeedBack>>?, t: Throwable?) {
                Logs.e(TAG,"sendFeedBack onFailure",t)
                EventBus.getDefault().post(MsgEvent(intent.action,-1))
            }
        })
    }

    /**
     * Sends no token and posts no event. The fetched config is only stored under the SpUtils key
     * "config" for other code to read.
     */
    private fun getConfig() {
        val api = OpenA.getInstance().createApi()
        api.getConfig().enqueue(object:Callback<Result<Config>> {
            override fun onResponse(call: Call<Result<Config>>?, response: Response<Result<Config>>?) {
                val body = response?.body()
                // A reply with no body or a null message leaves any config saved earlier in place,
                // and so does a network failure.
                if (body != null && body.message != null){
                    // this@OpenaDataService is needed because a plain this inside the object
                    // expression refers to the Callback, not a Context.
                    SpUtils.put(this@OpenaDataService,"config",GsonUtils.bean2Str(body.message))
                }

            }
            override fun onFailure(call: Call<Result<Config>>?, t: Throwable?) {
                Logs.e(TAG,"getConfig onFailure",t)
            }
        })
    }

    private fun setDevNick(intent: Intent) {
        val uuid = intent.getStringExtra("uuid")
        val nick = intent.getStringExtra("nick")
        val api = OpenA.getInstance().createApi()
        // The device uuid goes as an argument and the new name as device_name in the body. Neither
        // callback posts an event, so callers get no result for this action.
        api.setDevNick(token,uuid, mapOf("device_name" to nick)).enqueue(object:Callback<Result<String>> {
            override fun onResponse(call: Call<Result<String>>?, response: Response<Result<String>>?) {

            }
            override fun onFailure(call: Call<Result<String>>?, t: Throwable?) {
                Logs.e(TAG,"setDevNick onFailure",t)
            }
        })
    }

    private fun getBanner() {
        val api = OpenA.getInstance().createApi()
        // Sends no token and has no invalid-token check.
        api.getBanner().enqueue(object:Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                val body = response?.body()?.let { GsonUtils.str2Bean(GsonUtils.bean2Str(it), Result::class.java) }
                // Unlike the other list handlers, the data is the list object itself, not a JSON
                // string, or the string "[]" when the message is null; listeners must handle both
                // types.
                EventBus.getDefault().post(MsgEvent("action_get_dev_banner",body?.code ?:-1,body?.message as List<*>?:"[]"))
            }
            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                Logs.e(TAG,"getBanner onFailure",t)
                EventBus.getDefault().post(MsgEvent("action_get_dev_banner",-1))
            }
        })
    }

    private fun getAlarmPhone(intent: Intent) {
        val uuid = intent.getStringExtra("uuid")
        val api = OpenA.getInstance().createApi()
        api.getAlarmPhone(token,uuid).enqueue(object:Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                val body = response?.body()?.let { GsonUtils.str2Bean(GsonUtils.bean2Str(it), Result::class.java) }
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    // As with getBanner, the data is either the raw list of Gson maps or the
                    // string "[]", not a serialized string in both cases.
                    EventBus.getDefault().post(MsgEvent(intent.action,body?.code ?:-1, body?.message as List<*>?:"[]"))
                }
            }
            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                Logs.e(TAG,"getAlarmPhone onFailure",t)
                EventBus.getDefault().post(MsgEvent(intent.action,-1))
            }
        })
    }

    private fun delAlarmPhone(intent: Intent) {
        // id defaults to 0 when the extra is missing and is sent as the call's only argument
        // besides the token.
        val id = intent.getIntExtra("id", 0)
        val api = OpenA.getInstance().createApi()
        api.delAlarmPhone(token,id).enqueue(object:Callback<Result<String>> {
            override fun onResponse(call: Call<Result<String>>?, response: Response<Result<String>>?) {
                val body = response?.body()
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    // The caller's position extra is echoed back as the event data, -1 when it was
                    // not set; it is not sent to the server.
                    EventBus.getDefault().post(MsgEvent(intent.action,body?.code ?:-1, intent.getIntExtra("position",-1)))
                }
            }
            override fun onFailure(call: Call<Result<String>>?, t: Throwable?) {
                Logs.e(TAG,"delAlarmPhone onFailure",t)
                EventBus.getDefault().post(MsgEvent(intent.action,-1))
            }
        })
    }

    /**
     * The reply data is the returned AlarmPhone object, or the string "{}" when the body or
     * message is null.
     */
    private fun putAlarmPhone(intent: Intent) {
        val uuid = intent.getStringExtra("uuid")
        val phone = intent.getStringExtra("phone")
        val id = intent.getIntExtra("id", 0)
        val time = intent.getLongExtra("created_at", 0)
        // id goes both in the body and as the separate call argument; created_at is a Long that
        // defaults to 0 when absent.
        val map = mapOf("id" to id,"device" to uuid,"phone" to phone,"created_at" to time)

        val api = OpenA.getInstance().createApi()
        api.putAlarmPhone(token,id,map).enqueue(object:Callback<Result<AlarmPhone>> {
            override fun onResponse(call: Call<Result<AlarmPhone>>?, response: Response<Result<AlarmPhone>>?) {
                val body = response?.body()
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    EventBus.getDefault().post(MsgEvent(intent.action,body?.code ?:-1, body?.message ?:"{}"))
                }
            }
            override fun onFailure(call: Call<Result<AlarmPhone>>?, t: Throwable?) {
                Logs.e(TAG,"putAlarmPhone onFailure",t)
                EventBus.getDefault().post(MsgEvent(intent.action,-1))
            }
        })
    }

    /**
     * Sends only device and phone; the reply data is the created AlarmPhone object, or "{}" when
     * the body or message is null.
     */
    private fun addAlarmPhone(intent:Intent){
        val uuid = intent.getStringExtra("uuid")
        val phone = intent.getStringExtra("phone")
        val map = mapOf("device" to uuid,"phone" to phone)
        val api = OpenA.getInstance().createApi()
        api.addAlarmPhone(token,map).enqueue(object:Callback<Result<AlarmPhone>> {
            override fun onResponse(call: Call<Result<AlarmPhone>>?, response: Response<Result<AlarmPhone>>?) {
                val body = response?.body()
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    EventBus.getDefault().post(MsgEvent(intent.action,body?.code ?:-1, body?.message ?:"{}"))
                }
            }
            override fun onFailure(call: Call<Result<AlarmPhone>>?, t: Throwable?) {
                Logs.e(TAG,"addAlarmPhone onFailure",t)
                EventBus.getDefault().post(MsgEvent(intent.action,-1))
            }
        })
    }

    private fun getHijackPhone(intent:Intent) {
        val uuid = intent.getStringExtra("uuid")
        val lockUserId = intent.getIntExtra("lock_user_id",0)
        val api = OpenA.getInstance().createApi()
        // The device uuid and lock_user_id, defaulting to 0, go as separate call arguments rather
        // than in a map.
        api.getHijackPhone(token,uuid,lockUserId).enqueue(object:Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                val body = response?.body()?.let { GsonUtils.str2Bean(GsonUtils.bean2Str(it), Result::class.java) }
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    // Same mixed data types as getAlarmPhone: the raw list of maps, or the string
                    // "[]" when the message is null.
                    EventBus.getDefault().post(MsgEvent(intent.action,body?.code ?:-1, body?.message as List<*>?:"[]"))
                }
            }
            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                Logs.e(TAG,"getHijackPhone onFailure",t)
                EventBus.getDefault().post(MsgEvent(intent.action,-1))
            }
        })
    }

    private fun addHijackPhone(intent:Intent) {
        val uuid = intent.getStringExtra("uuid")
        val lockUserId = intent.getIntExtra("lock_user_id", 0)
        val phone = intent.getStringExtra("phone")
        // The request map holds device, phone and lock_user_id, with lock_user_id defaulting to 0
        // when absent.
        val map = mapOf("device" to uuid,"phone" to phone,"lock_user_id" to lockUserId)
        val api = OpenA.getInstance().createApi()
        api.addHijackPhone(token,map).enqueue(object:Callback<Result<AlarmPhone>> {
            override fun onResponse(call: Call<Result<AlarmPhone>>?, response: Response<Result<AlarmPhone>>?) {
                val body = response?.body()
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    EventBus.getDefault().post(MsgEvent(intent.action,body?.code ?:-1, body?.message ?:"{}"))
                }
            }
            override fun onFailure(call: Call<Result<AlarmPhone>>?, t: Throwable?) {
                Logs.e(TAG,"addHijackPhone onFailure",t)
                EventBus.getDefault().post(MsgEvent(intent.action,-1))
            }
        })
    }

    private fun putHijackPhone(intent:Intent) {
        val uuid = intent.getStringExtra("uuid")
        val id = intent.getIntExtra("id", 0)
        val time = intent.getLongExtra("created_at", 0)
        val userId = intent.getIntExtra("lock_user_id", 0)
        val phone = intent.getStringExtra("phone")
        // Unlike putAlarmPhone, the id goes only as the call argument, not in the body, while the
        // body adds lock_user_id.
        val map = mapOf("device" to uuid,"phone" to phone,"created_at" to time,"lock_user_id" to userId)
        val api = OpenA.getInstance().createApi()
        api.putHijackPhone(token,id,map).enqueue(object:Callback<Result<AlarmPhone>> {
            override fun onResponse(call: Call<Result<AlarmPhone>>?, response: Response<Result<AlarmPhone>>?) {
                val body = response?.body()
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    EventBus.getDefault().post(MsgEvent(intent.action,body?.code ?:-1, body?.message ?:"{}"))
                }
            }
            override fun onFailure(call: Call<Result<AlarmPhone>>?, t: Throwable?) {
                Logs.e(TAG,"putHijackPhone onFailure",t)
                EventBus.getDefault().post(MsgEvent(intent.action,-1))
            }
        })
    }

    private fun delHijackPhone(intent:Intent) {
        val id = intent.getIntExtra("id", 0)
        val api = OpenA.getInstance().createApi()
        api.delHijackPhone(token,id).enqueue(object:Callback<Result<String>> {
            override fun onResponse(call: Call<Result<String>>?, response: Response<Result<String>>?) {
                val body = response?.body()
                if (body != null && body.code == FAIL_TOKEN_INVALID.code){
                    EventBus.getDefault().post(TokenEvent("action_invalid_token"))
                }else{
                    // As in delAlarmPhone, the position extra is echoed back, -1 when unset, and
                    // is not sent to the server.
                    EventBus.getDefault().post(MsgEvent(intent.action,body?.code ?:-1, intent.getIntExtra("position",-1)))
                }
            }
            override fun onFailure(call: Call<Result<String>>?, t: Throwable?) {
                Logs.e(TAG,"delHijackPhone onFailure",t)
                EventBus.getDefault().post(MsgEvent(intent.action,-1))
            }
        })
    }

    private fun delDeviceShareUser(intent:Intent) {
        val uuid = intent.getStringExtra("uuid")
        val phone = intent.getStringExtra("phone")
        val api = OpenA.getInstance().createApi()
        // The device uuid and the shared user's phone go as separate arguments.
        api.delDeviceShareUser(token,uuid,phone).enqueue(object:Callback<Result<String>> {
            override fun onResponse(call: Call<Result<String>>?, response: Response<Result<String>>?) {
                // onResponse runs for any HTTP reply, so this line is logged whatever code the
                // body holds; no event is posted on either path.
                Logs.i(TAG,"delDeviceShareUser Success")
            }
            override fun onFailure(call: Call<Result<String>>?, t: Throwable?) {
                Logs.e(TAG,"delDeviceShareUser onFailure",t)
            }
        })
    }
}
