/*
 * Defines a bare exception type that carries no message, cause or fields.
 */
package com.sybeza.util

class HttpDataException : Exception()
