package com.lc.ibps.cloud.oauth.client.config;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;

/**
 * 权限过滤的开关和忽略的请求路径（Ant风格）。
 */
@Component
@ConfigurationProperties(prefix = "authorization")
public class AuthorizationConfig {

	private final AntPathMatcher matcher = new AntPathMatcher();
	private boolean enable = true;
	private boolean permissionFilterEnable = true;
	private List<String> ignorePermissionUrls = new ArrayList<>();

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isPermissionFilterEnable() {
		return permissionFilterEnable;
	}

	public void setPermissionFilterEnable(boolean permissionFilterEnable) {
		this.permissionFilterEnable = permissionFilterEnable;
	}

	public void setIgnorePermissionUrls(List<String> ignorePermissionUrls) {
		// The given list is kept as is; a null list makes later isIgnorePermissionUrl calls throw
		// NullPointerException.
		this.ignorePermissionUrls = ignorePermissionUrls;
	}

	public boolean isIgnorePermissionUrl(String uri) {
		// An empty list gives false for every path.
		return ignorePermissionUrls.stream().anyMatch(pattern -> matcher.match(pattern, uri));
	}
}
