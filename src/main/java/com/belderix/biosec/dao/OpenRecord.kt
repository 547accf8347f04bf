/*
 * Wraps a status code with one page of door-opening records, plus page size, page count and total.
 */
package com.belderix.biosec.dao

data class OpenRecord(
        var code: Int,
        var message: Message
) {
    data class Message(
            var current_page: Int,
            var data: MutableList<OpenDoorData>,
            var page_size: Int,
            var pages: Int,
            var total: Int
    )

}
