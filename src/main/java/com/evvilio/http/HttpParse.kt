/*
 * Turns response JSON into HttpResponse objects, building the generic type at run time so that
 * Gson fills data with the requested class or list. parseServerResult then unwraps a parsed
 * response or throws HttpException.
 */
package com.evvilio.http

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sybeza.util.HttpException

const val http_success_code = "200"

/**
 * data 为 Boolean/String 等简单值
 */
fun <T> parseHttpResponse(json: String): HttpResponse<T> =
    Gson().fromJson(json, TypeToken.getParameterized(HttpResponse::class.java, Any::class.java).type)

/**
 * Without the class, Gson would fill data with maps.
 */
fun <T> parseHttpResponseFromJsonObj(json: String, clazz: Class<T>): HttpResponse<T> =
    Gson().fromJson(json, TypeToken.getParameterized(HttpResponse::class.java, clazz).type)

fun <T> parseHttpResponseFromJsonArray(json: String, clazz: Class<T>): HttpResponse<List<T>> {
    // For example, ProductInfo gives List<ProductInfo>, which becomes HttpResponse's type
    // argument.
    val listType = TypeToken.getParameterized(List::class.java, clazz).type
    return Gson().fromJson(json, TypeToken.getParameterized(HttpResponse::class.java, listType).type)
}

/**
 * 成功返回 data (Boolean 接口的 data 可能为 null), 否则抛出 HttpException(code, msg)
 */
@Suppress("UNCHECKED_CAST")
fun <T> parseServerResult(response: HttpResponse<T>): T {
    if (response.code != http_success_code) {
        throw HttpException(response.code, response.msg)
    }
    return response.data as T
}
