/*
 * Two callbacks with empty default bodies, so implementers override only what they need.
 */
package com.elnorio.meirishuiyinxiangji.observer

interface OpenVipObserver {
    fun weixinPaySuccess() {}
    fun notifySuccess() {}
}
