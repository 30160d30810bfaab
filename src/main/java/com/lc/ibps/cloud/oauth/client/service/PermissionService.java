/*
 * The answer comes back wrapped in APIResult, with the Boolean decision as its data.
 */
package com.lc.ibps.cloud.oauth.client.service;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * 授权服务的客户端：调用者是否可访问该API。
 */
public interface PermissionService {

	APIResult<Boolean> hasPermission(String uri, String clientId, String account, String method, String apiPrefix);
}
