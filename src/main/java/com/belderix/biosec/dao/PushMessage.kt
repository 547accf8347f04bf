/*
 * Pairs a response code with one page of PushData records, plus paging counts and total.
 */
package com.belderix.biosec.dao

data class PushMessage(
    val code: Int,
    val message: Message
){
    data class Message(
            val current_page: Int,
            val data: MutableList<PushData>,
            val page_size: Int,
            val pages: Int,
            val total: Int
    )
}
