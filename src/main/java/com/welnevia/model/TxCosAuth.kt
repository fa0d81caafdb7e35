package com.welnevia.model

import com.google.gson.annotations.SerializedName
import com.selteto.common.model.BaseData

/**
    功能描述：COS上传授权数据类
 */
data class TxCosAuth(
    /**
     * cos_power
     */
    @SerializedName("cos_power")
    val cosPower: CosPower
) : BaseData()
