/*
 * Request and answer bodies of the backend; Gson maps them by field name, so the snake_case names
 * must match the JSON keys.
 */
package com.melrinix.common.model

class ConfigModel(val profileValue: String)

class ConfigModelReq(val app_id: String, val profile_key: String)

class CreateUserReq(
    val app_id: String,
    val device_id: String,
    val channel: String,
    val model: String,
    val os_version: String,
    val app_version: String,
    val attribution: String,
    val oaid: String,
    val android_id: String,
    val strategy: String
)

class PayConfigModel(val url_a: String, val url_b: String, val natural_url_a: String, val natural_url_b: String)

class ReYunBean(val info: Info) {
    class Info(val result: String)
}

class UserInfoModel(val device_id: String, val isMember: String)
