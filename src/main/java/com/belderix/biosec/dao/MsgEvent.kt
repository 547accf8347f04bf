/*
 * Carries a type tag, a code defaulting to zero, and an untyped payload.
 */
package com.belderix.biosec.dao

data class MsgEvent(var type: String,var code:Int=0,var data:Any?=null)
