package com.sybeza.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sybeza.util.isNetworkConnect
import com.sybeza.util.logError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 基础ViewModel
 */
open class AbsViewModel : ViewModel() {

    val showLoadingLiveData = MutableLiveData<Boolean>()

    /**
     * Runs [block] on the main thread. With a [netWorkErrorFun] the network is checked first and, when offline, that
     * callback runs instead of the block; any exception of the block goes to [errorFun].
     */
    fun wrapExecute(
        isShowLoading: Boolean = false,
        netWorkErrorFun: (() -> Unit)? = null,
        errorFun: (Exception) -> Unit = { logError("AbsViewModel", "${it.message}") },
        block: suspend CoroutineScope.() -> Unit
    ): Job = viewModelScope.launch {
        if (netWorkErrorFun != null && !isNetworkConnect()) {
            netWorkErrorFun()
            return@launch
        }
        if (isShowLoading) showLoadingLiveData.value = true
        try {
            block()
        } catch (e: Exception) {
            errorFun(e)
        } finally {
            if (isShowLoading) showLoadingLiveData.value = false
        }
    }
}
