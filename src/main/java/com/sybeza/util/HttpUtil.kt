package com.sybeza.util

import com.sybeza.ConfigSingleton
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File
import java.util.concurrent.TimeUnit

fun getDefaultOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
    .connectTimeout(15, TimeUnit.SECONDS)
    .readTimeout(30, TimeUnit.SECONDS)
    .writeTimeout(30, TimeUnit.SECONDS)
    .build()

/**
 * Blocking POST of a JSON body; returns the response body, or throws HttpException for a non-2xx answer.
 */
fun sendPostJsonRequest(url: String, json: String): String =
    execute(Request.Builder().url(url).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build())

/**
 * Blocking multipart POST of one file under [partName]; returns the response body.
 */
fun uploadFile(url: String, file: File, partName: String): String {
    val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart(partName, file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
        .build()
    return execute(Request.Builder().url(url).post(body).build())
}

private fun execute(request: Request): String {
    logInfo("HttpUtil", "request: ${request.url()}")
    ConfigSingleton.okHttpClient.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw HttpException(response.code().toString(), response.message())
        return response.body()?.string() ?: ""
    }
}
