/*
 * An empty singleton object with no members, so it holds no state.
 */
package com.elnorio.meirishuiyinxiangji.util

object DBHelper
