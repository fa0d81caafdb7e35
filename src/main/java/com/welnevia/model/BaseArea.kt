/*
 * Wraps an Area as the data payload of a BaseData response.
 */
package com.welnevia.model

import com.selteto.common.model.BaseData

data class BaseArea (
  val data: Area
) : BaseData()
