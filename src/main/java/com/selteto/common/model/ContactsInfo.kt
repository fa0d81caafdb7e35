package com.selteto.common.model

/**
 * 联系人
 */
data class ContactsInfo (
    val id:Long?,
    val name:String,
    val number:String,
    val isRegister:Boolean
)
