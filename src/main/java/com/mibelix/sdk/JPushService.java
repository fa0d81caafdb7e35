/*
 * Declares no members, so all behaviour comes from MTCommonService.
 */
package com.mibelix.sdk;

import com.engagelab.privates.common.component.MTCommonService;

public class JPushService  extends MTCommonService {
}
