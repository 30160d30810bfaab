/*
 * Runs a Spring Boot app for the tests. One handler answers "passed" plus the path for every
 * request. A filter at order 20 turns "Bearer client,account,super" into the ContextUtil caller.
 * hasPermission counts calls per principal against the stub.limit and stub.submit-limit
 * properties, then matches the stub.grant patterns.
 */
package com.lc.ibps.stub;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.service.PermissionService;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.Ordered;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Stand-in: a service using this library, with stand-ins for the sign-in and authorization servers.
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
@PropertySource("file:stubs/stub.properties")
@RestController
public class StubApplication {

	public static void main(String[] args) {
		SpringApplication.run(StubApplication.class, args);
	}

	// every path: a request that gets here passed the filters
	@RequestMapping("/**")
	public String handle(HttpServletRequest request) {
		return "passed " + request.getRequestURI();
	}

	// sign-in stand-in: "Bearer clientId,account[,super]" sets the caller
	@Component
	public static class SignIn extends OncePerRequestFilter implements Ordered {

		@Override
		public int getOrder() {
			return 20;
		}

		@Override
		protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
			String header = request.getHeader("Authorization");
			String[] token = header != null && header.startsWith("Bearer ") ? header.substring(7).split(",") : new String[0];
			ContextUtil.setCurrentCaller(token.length > 0 ? token[0] : null, token.length > 1 ? token[1] : null,
					token.length > 2 && "super".equals(token[2]));
			chain.doFilter(request, response);
		}
	}

	// authorization server stand-in: grants and call limits per principal, from properties
	@Component
	public static class AuthorizationServer implements PermissionService {

		private final AntPathMatcher matcher = new AntPathMatcher();
		private final Map<String, Integer> calls = new ConcurrentHashMap<>();

		@Autowired
		private Environment env;

		@Override
		public APIResult<Boolean> hasPermission(String uri, String clientId, String account, String method, String apiPrefix) {
			String principal = StringUtil.isNotBlank(account) ? account : clientId;
			String path = (apiPrefix == null ? "" : apiPrefix) + uri;
			APIResult<Boolean> result = new APIResult<>();
			result.setData(false);
			if (past("limit", principal)) {
				result.addVariable("limit", true);
				result.setCause("Access limit");
			} else if ("POST".equalsIgnoreCase(method) && past("submit-limit", principal)) {
				result.addVariable("submit.limit", true);
				result.setCause("Submit limit");
			} else {
				result.setCause("No grant");
				result.setData(Arrays.stream(env.getProperty("stub.grant." + principal, "").split(","))
						.anyMatch(pattern -> matcher.match(pattern.trim(), path)));
			}
			return result;
		}

		// counts the call against the principal's limit of that name
		private boolean past(String name, String principal) {
			String key = "stub." + name + "." + principal;
			return calls.merge(key, 1, Integer::sum) > env.getProperty(key, Integer.class, Integer.MAX_VALUE);
		}
	}
}
