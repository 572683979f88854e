/*
 * Backend answer envelope: whether it succeeded, and its payload of type T.
 */
package com.melrinix.common.api.base

class BaseResponse<T>(val succ: Boolean, val data: T)
