package com.belderix.opena.sdk.helper;

/**
 * A lock user of one device, for OpenA.setDeviceUserInfo; empty fields are left out.
 */
public class DecviceUserInfoParam {
    public String deviceId;
    public String userId;
    public String userName;
    public String userAvatar;
    public String userType;
}
