/*
 * Wraps a status code and one page of LockUser results with paging totals.
 */
package com.belderix.biosec.dao

class LockUserMsg(val code:Int,val message:Message){
    data class Message(val current_page:Int,val data:List<LockUser>,val page_size:Int,val pages:Int,val total:Int)
}
