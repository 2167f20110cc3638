/*
 * Frame proportion choices, saved by saveProportion as codes 1, 4 and 16.
 */
package com.elnorio.meirishuiyinxiangji.main.camera

enum class PROPORTION {
    PROPORTION_1_1,
    PROPORTION_4_3,
    PROPORTION_16_9
}
