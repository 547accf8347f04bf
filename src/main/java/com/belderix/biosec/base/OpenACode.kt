/*
 * Pairs each result name with an integer code: SUCCESS is 0, and failures start at the generic
 * FAIL, 10000.
 */
package com.belderix.biosec.base

/**
 * 错误码
 */
enum class OpenACode(val code: Int) {
    SUCCESS(0),
    FAIL(10000),
    FAIL_PHONE_EXIST(10001),
    FAIL_PHONE_NO_REG(10002),
    FAIL_CODE_CONTINUAL(10003),
    FAIL_TOKEN_INVALID(10004),//token失效
    FAIL_CODE_INVALID(10005),
    FAIL_PWD_INVALID(10006), //密码错误
    FAIL_PHONE_INVALID(10007),
}
