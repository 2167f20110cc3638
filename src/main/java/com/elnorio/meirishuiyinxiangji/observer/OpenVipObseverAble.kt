/*
 * Keeps one process-wide list of observers. add skips an observer already in the list, and remove
 * ignores one that is absent. Each notify method calls one callback on every registered observer,
 * in the order they were added.
 */
package com.elnorio.meirishuiyinxiangji.observer

object OpenVipObseverAble {
    /**
     * Observers stay referenced here until remove is called.
     */
    private val openVipObserverList = mutableListOf<OpenVipObserver>()

    fun add(openVipObserver: OpenVipObserver) {
        if (!openVipObserverList.contains(openVipObserver)) {
            openVipObserverList.add(openVipObserver)
        }
    }

    fun remove(openVipObserver: OpenVipObserver) {
        if (openVipObserverList.contains(openVipObserver)) {
            openVipObserverList.remove(openVipObserver)
        }
    }

    fun notifyObserver() {
        openVipObserverList.forEach {
            it.notifySuccess()
        }
    }

    fun notifyWxinPay() {
        openVipObserverList.forEach {
            it.weixinPaySuccess()
        }
    }
}
