package com.evvilio.http

// 登录token过期
const val http_business_token_expire = "9991"
// 账户id过期
const val http_business_account_id_expire = "9990"
