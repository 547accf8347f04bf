/*
 * Gson data model for one device record. Text fields default to empty strings, and onlineState and
 * relAccounts default to null until filled.
 */
package com.belderix.biosec.dao

import com.google.gson.annotations.SerializedName

data class AliDeviceInfo(
    var displayName: String = "",
    var name: String = "",
    var nickName: String = "",
    var model: String = "",
    var mac: String = "",
    var uuid: String = "",
    var managerFlag: String = "",
    var onlineState: OnlineState? = null,
    var relAccounts: ArrayList<RelAccount>? = null,
    var thumbnail: String = "",
) {
    data class OnlineState(
        var value: String,
        @SerializedName("when") var WHEN: String
    )

    data class RelAccount(
        var name: String,
        var managerFlag: String = "",
        var auid: String = "",
    )

}
