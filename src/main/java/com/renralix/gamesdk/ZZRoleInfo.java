package com.renralix.gamesdk;

import com.selteto.common.model.RoleInfo;

/**
 * The role form the platform's own billing takes (BillingManager, order create, order book).
 */
public class ZZRoleInfo extends RoleInfo {
}
