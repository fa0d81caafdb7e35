package com.renralix.gamesdk;

import java.util.List;

/**
 * Answer of BillingManager.querySku: the products found, an empty list when none.
 */
public interface SkuDetailsCallback {
    void onSkuDetailsResponse(List<ZZSkuInfo> skuInfoList);
}
