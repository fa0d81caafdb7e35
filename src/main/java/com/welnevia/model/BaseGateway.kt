/*
 * Wraps a Gateway as the gateway field of a BaseData response.
 */
package com.welnevia.model

import com.selteto.common.model.BaseData

data class BaseGateway (
  val gateway: Gateway
): BaseData()
