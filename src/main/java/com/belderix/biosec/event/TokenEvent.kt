/*
 * Holds a single immutable msgType string, and equality compares only that string.
 */
package com.belderix.biosec.event

data class TokenEvent(val msgType: String)
