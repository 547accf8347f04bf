package com.belderix.opena.sdk.helper;

import android.text.TextUtils;

/**
 * Parameter check and callback dispatch shared by OpenA and HttpSendParam.
 */
public class CommonFunc {

    /**
     * True when every value is non-empty.
     */
    public static boolean checkPara(String... params) {
        for (String param : params) {
            if (TextUtils.isEmpty(param)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A request refused before sending: reported as a failure with ILLEGALCODE.
     */
    public void illegalCallBack(FogCallBack fcb) {
        failureCBFilterUser(MiCOConstParam.ILLEGALCODE, "illegal parameter", fcb);
    }

    /**
     * Hands the reply body to the caller, if it gave a callback.
     */
    public void succeesCBFilterUser(String message, FogCallBack fcb) {
        if (fcb != null) {
            fcb.onSuccess(message);
        }
    }

    /**
     * Hands a failure to the caller, if it gave a callback; a missing message becomes "".
     */
    public void failureCBFilterUser(int code, String message, FogCallBack fcb) {
        if (fcb != null) {
            fcb.onFailure(code, message == null ? "" : message);
        }
    }
}
