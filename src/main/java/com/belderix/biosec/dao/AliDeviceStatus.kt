/*
 * Holds a device status read from or written as JSON by Gson, with each status field kept as a
 * nested object that carries a string in its "value" key. Gson matches each property to the JSON
 * key named in its @SerializedName annotation. All values stay strings, so callers must parse
 * numbers, booleans and timestamps themselves.
 */
package com.belderix.biosec.dao

import com.google.gson.annotations.SerializedName

/**
 * The uuid property has no annotation, so Gson uses the key "uuid".
 */
data class AliDeviceStatus(
    @SerializedName("AdminFlag")
    var adminFlag: AdminFlag?=null,
    @SerializedName("BatteryPercentage")
    var batteryPercentage: BatteryPercentage?=null,
    @SerializedName("ErrorCode")
    var errorCode: ErrorCode?=null,
    @SerializedName("LockDoor")
    var lockDoor: LockDoor,
    @SerializedName("LockState")
    var lockState: LockState,
    @SerializedName("OpenDoor")
    var openDoor: OpenDoor?=null,
    @SerializedName("RemoteOpenDoor")
    var remoteOpenDoor: RemoteOpenDoor?=null,
    @SerializedName("RemotePassword")
    var remotePassword: RemotePassword,
    @SerializedName("SnNum")
    var snNum: SnNum,
    @SerializedName("TimeStamp")
    var timeStamp: TimeStamp,
    @SerializedName("UserAdd")
    var userAdd: UserAdd,
    @SerializedName("UserDelete")
    var userDelete: UserDelete,
    @SerializedName("UserId")
    var userId: UserId,
    @SerializedName("UserType")
    var userType: UserType?=null,
    @SerializedName("OnlineState")
    var onlineState:OnlineState,
    var uuid:String
) {
    data class UserAdd(
        var value: String
    )

    data class UserDelete(
        var value: String
    )

    data class UserId(
        var value: String
    )

    data class LockDoor(
        var value: String
    )

    data class RemotePassword(
        var value: String
    )

    /**
     * Every parameter has a default, so Kotlin adds a no-argument constructor, and Gson keeps
     * "false" when the JSON object lacks "value".
     */
    data class AdminFlag(
        var value: String = "false"
    )

    data class RemoteOpenDoor(
        var value: String
    )

    data class SnNum(
        var value: String
    )

    data class UserType(
        var value: String
    )

    /**
     * As with AdminFlag, "-1" stays when "value" is absent from the JSON object.
     */
    data class BatteryPercentage(
        var value: String = "-1"
    )

    data class LockState(
        var value: String
    )

    /**
     * WHEN maps to the JSON key "when", which sits beside "value".
     */
    data class OnlineState(
        var value: String,
        @SerializedName("when")
        var WHEN:String
    )

    data class ErrorCode(
        var value: String
    )

    data class OpenDoor(
        var value: String
    )

    data class TimeStamp(
        var value: String
    )
}
