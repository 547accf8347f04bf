/*
 * Holds four mutable strings, with equality and copying by value as a data class.
 */
package com.belderix.biosec.dao

data class AliQrCode(
    var model: String,
    var name: String,
    var uuid: String,
    var qrKey: String
)
