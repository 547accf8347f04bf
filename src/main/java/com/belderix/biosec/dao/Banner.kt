/*
 * Holds a code and one page of a list, with paging counts, whose entries carry scroll fields.
 */
package com.belderix.biosec.dao

data class Banner(
    var code: Int,
    var message: Message
) {
    data class Message(
        var current_page: Int,
        var `data`: List<Data>,
        var page_size: Int,
        var pages: Int,
        var total: Int
    )

    /**
     * Every field has a default, so any can be left out; only scroll_jump may be null.
     */
    data class Data(
        var app_id: String = "",
        var created_at: String = "",
        var scroll_id: Int = 0,
        var scroll_jump: String? = null,
        var scroll_order: Int = 0,
        var scroll_picture: String = "",
        var updated_at: String = ""
    )
}
