package com.welnevia.model

/**
    功能描述：API网关数据类
 */
data class Gateway(
    val api_url_app: String,
    val api_url_app_1: String,
    val api_url_app_2: String,
    val api_url_app_go: String,
    val api_url_app_go_1: String,
    val api_url_app_go_2: String,
    val api_url_app_go_pc: String,
    val api_url_app_micro: String,
    val api_url_app_micro_1: String,
    val api_url_app_micro_2: String,
    val api_url_pc: String,
    val api_url_pc_go: String,
    val app_version: String,
    val cdn_url: String,
    val gateway_url: String,
    val language_version: String,
    val language_version_pc: String,
    val table_version: String,
    val table_version_pc: String,
    val to_guest: Int
)
