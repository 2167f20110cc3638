package com.sybeza.util

/**
 * 网络错误异常
 */
class HttpException(val code: String, httpExceptionMsg: String) : Exception(httpExceptionMsg)
