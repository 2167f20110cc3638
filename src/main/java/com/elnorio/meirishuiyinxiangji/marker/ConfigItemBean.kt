package com.elnorio.meirishuiyinxiangji.marker

/**
 * 水印配置选项数据
 */
data class ConfigItemBean(
    var isOpen: Boolean, //开关是否打开
    val title: String,  //配置的标题
    var content: String = "",  //配置对应的文字内容
)
