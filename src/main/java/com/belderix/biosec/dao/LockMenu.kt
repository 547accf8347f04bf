/*
 * Pairs a menu entry's name with an integer resource id.
 */
package com.belderix.biosec.dao

data class LockMenu(var name: String, var resId: Int) {

}
