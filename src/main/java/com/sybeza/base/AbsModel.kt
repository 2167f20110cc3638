package com.sybeza.base

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 基础$Model
 *
 */
open class AbsModel {


    /**
     * 转换协程
     * */
    suspend fun <T> launch(bloc: () -> T): T = withContext(Dispatchers.IO) { bloc() }

}
