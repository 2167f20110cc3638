/*
 * Keeps registered activities in the order they were added, so the last one added counts as the
 * top.
 */
package com.sybeza.base

import androidx.appcompat.app.AppCompatActivity

import kotlin.jvm.JvmStatic

object ActivityStackManager {
    private val activities = ArrayList<AppCompatActivity>()

    @JvmStatic
    fun addActivity(activity: AppCompatActivity) {
        activities.add(activity)
    }
    @JvmStatic
    fun removeActivity(activity: AppCompatActivity) {
        // Only registered activities are removed and finished. Unknown activities are ignored.
        if (activities.contains(activity)) {
            activities.remove(activity)
            activity.finish()
        }
    }
    @JvmStatic
    fun getTopActivity(): AppCompatActivity? {
        return if (activities.isEmpty()) {
            null
        } else activities[activities.size - 1]

    }
    @JvmStatic
    fun finishAll() {
        // Finishes each listed activity that is not already finishing, but leaves the list
        // unchanged.
        for (activity in activities) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }
}
