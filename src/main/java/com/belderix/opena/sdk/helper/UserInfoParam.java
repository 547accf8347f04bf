package com.belderix.opena.sdk.helper;

/**
 * The user fields OpenA.setUserInfo sends; empty strings, gender -1 and age 0 are left out.
 */
public class UserInfoParam {
    public String avatar;
    public int gender = -1;
    public int age;
    public String birthday;
    public String city;
    public String nickname;
}
