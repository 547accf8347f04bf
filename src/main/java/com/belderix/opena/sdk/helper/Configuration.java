/*
 * Builds the full endpoint URLs that the SDK's HTTP calls use. Each static method joins a fixed
 * path onto the host. Most paths go through _URLHEAD, which adds the "api/" segment, while the
 * banner path is joined straight onto the host. Every method reads _APIHOST each time it is
 * called, so reassigning that field redirects all later calls without any other change.
 */
package com.belderix.opena.sdk.helper;

public class Configuration {
    /**
     * Public and non-final, so it can be replaced at run time. It must end with a slash, because
     * every path is joined without one: host + "api/" + "get_token" only forms a valid URL if the
     * host ends in "/".
     */
    public static String _APIHOST = "https://203.0.113.10/";
    
    /**
     * Recomputed on each call rather than cached, so it always reflects the current _APIHOST.
     */
    private static String _URLHEAD(){
        return _APIHOST + "api/";
    }



    public static String LOGININ(){ //登录
        return _URLHEAD() + "get_token";
    }
    
    public static String CHECKVERCODE(){ //查询用户
        return _URLHEAD() + "get_token";
    }
    
    public static String REFRESHTOKEN(){ //刷新token
        return _URLHEAD() + "web/reset_token";
    }
    
    public static String GETVERCODE(){ //获取验证码
        return _URLHEAD() + "get_verify_code";
    }
    
    public static String RESETPASSWORD(){ //重设密码
        return  _URLHEAD() + "user/reset_password";
    }
    

    public static String GETFEEDBACKLIST(){   //消息记录
        return _URLHEAD() + "web/feedback/";
    }

    /**
     *用户信息接口( 更新部分信息或者获取信息)
     */
    public static String GETUSERINFO(){   //获取用户信息
        return _URLHEAD() + "user/message";
    }

    /**
     * 按照日期查询开门记录
     */
    public static  String           GETOPENDOORLISTBYDAY()
    {
        return _URLHEAD()+"user/device_days_record";
    }
    
    /**
     * 记录开门
     */
    public static String GETOPENDOOR(){
        return _URLHEAD() + "user/device/record";
    }

    /**
     *查询告警信息
     */
    public static String GETALARMLIST(){
        return _URLHEAD() + "user/device/message";
    }

    public static String UPDATEUSERINFO(){ //更新用户信息
        return _URLHEAD() + "user/message";
    }
    
    public static String PUSHTATUS(){
        return _URLHEAD() + "user/push/accept";
    }

    public static String _UPLOADIMG() { //头像上传
        return _URLHEAD() + "user/img";
    }

    public static String FEEDBACK(){  //意见反馈
        return _URLHEAD() + "user/feedback";
    }


    
   public static String UPDATADEVINFO(){ //更新设备信息
        return _URLHEAD() + "user/device_user";
    }
    
    public static String OPENA_PUSH_CLIENTID(){ //设置推送id
        return _URLHEAD() + "user/push/bind";
    }

    public static String OPEN_DOOR_STATUS(){
        return _URLHEAD() + "user/device/open_door_status";
    }

    
    public static String OPENA_BINDDEVICE() {
        return _URLHEAD() + "user/device/bind";
    }
    
    /**
     * Skips _URLHEAD, so the result has no "api/" segment, only the host followed by "scroll".
     */
    public  static String GETBANNER(){
        return _APIHOST + "scroll";
    }

    public static  String GETALARMRECODE(){
        return _URLHEAD() + "user/device/error_record";
    }
    

}
