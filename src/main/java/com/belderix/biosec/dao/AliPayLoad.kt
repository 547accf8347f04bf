/*
 * Holds an id and method string plus nested params that carry string identifiers and a device
 * status.
 */
package com.belderix.biosec.dao

data class AliPayLoad(
    var id: Int,
    var method: String,
    var params: Params
) {
    data class Params(
        var auid: String,
        var relation: String,
        var data: AliDeviceStatus,
        var uuid: String,
    )
}
