/*
 * Nearby-map response envelope: BaseData plus a nullable MapNearby payload.
 */
package com.welnevia.ui.map.medal

import com.selteto.common.model.BaseData

data class NearData(
    val data: MapNearby?
) : BaseData()
