/*
 * Flash modes, saved by saveFlashModel as codes 0, 1 and 2.
 */
package com.elnorio.meirishuiyinxiangji.main.camera

enum class FlashModel {
    AUTO,
    OPEN,
    CLOSE
}
