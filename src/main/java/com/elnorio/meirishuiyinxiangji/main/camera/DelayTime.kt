/*
 * Delay choices, saved by saveDelayTime as codes 0, 3 and 5.
 */
package com.elnorio.meirishuiyinxiangji.main.camera

enum class DelayTime {
    DELAY_0,
    DELAY_3,
    DELAY_5
}
