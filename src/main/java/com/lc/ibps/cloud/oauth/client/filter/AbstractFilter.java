/*
 * Base for servlet filters that gate API calls. Subclasses get the injected AuthorizationConfig,
 * ask PermissionService through apiResult whether a caller may use a path, and record each
 * decision with logApiInvoke. The logger is named after the concrete subclass, since getClass runs
 * on the instance.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.config.AuthorizationConfig;
import com.lc.ibps.cloud.oauth.client.service.PermissionService;

import javax.servlet.Filter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractFilter implements Filter {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	protected AuthorizationConfig authorizationConfig;

	@Autowired
	private PermissionService permissionService;

	// the authorization server's answer: may the caller call the API
	protected APIResult<Boolean> apiResult(String uri, String clientId, String account, String method, String apiPrefix) {
		return permissionService.hasPermission(uri, clientId, account, method, apiPrefix);
	}

	// the record of each API call and its decision
	protected void logApiInvoke(String uri, String clientId, String account, String clientIp, String pass, String cause) {
		// The test reads ", pass Y," from this line, so changing its format breaks that check.
		logger.info("api invoke uri {}, clientId {}, account {}, ip {}, pass {}, cause {}.", uri, clientId, account, clientIp, pass, cause);
	}
}
