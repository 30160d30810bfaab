/*
 * Servlet filter that decides whether a request may continue down the chain or is rejected with
 * HTTP 401. doFilter tries a fixed sequence of checks, and the first one that matches wins:
 * filtering disabled or the URI ignored, a matching anonymous secret header, a matching inner
 * secret header, a super user, and finally a grant lookup done in hasGrant for requests carrying
 * an account or a client id. Every rejection is written by the response overloads as an APIResult
 * body. Only the null-result path in hasGrant skips logApiInvoke.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.cloud.utils.SecrectUtil;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.Ordered;
import org.springframework.stereotype.Component;

/**
 * 校验客户端是否有权限访问API。
 */
@Component
public class PermissionValidatorFilter extends AbstractFilter implements Ordered {
	
	@Override
	public int getOrder() {
		// Spring's Ordered contract sorts lower values first, so filters reporting values below 30
		// run before this one.
		return 30;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		logger.debug("permissionValidatorFilter initial.");
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		HttpServletResponse httpResponse = (HttpServletResponse)response;
		// Setting both encodings here, before any body is read or the writer is obtained, keeps
		// the later rejection bodies in UTF-8.
		httpRequest.setCharacterEncoding("UTF-8");
		httpResponse.setCharacterEncoding("UTF-8");
		
		String uri = httpRequest.getRequestURI();
		String clientIp = RequestUtil.getIpAddr(httpRequest);
		
		// 没有开启权限过滤，或者是忽略的请求路径 直接跳过。
		if(!authorizationConfig.isEnable() || !authorizationConfig.isPermissionFilterEnable() ||
				authorizationConfig.isIgnorePermissionUrl(uri)) {
			logger.trace("requestURI {} is ignore.", uri);
			// Without an identity at this stage, the literal "ignore" fills both the client and
			// account slots of the log entry.
			logApiInvoke(uri, "ignore", "ignore", clientIp, "Y", "Ignore request");
			chain.doFilter(request, response);
			return;
		}
		
		logger.debug("oauth client validate permission filter, request id: {}.", ContextUtil.getId());
		logger.debug("oauth client validate permission filter, thread id: {}.", Thread.currentThread().getId());
		logger.debug("oauth client validate permission filter, request path: {}.", uri);
		
		Enumeration<String> headers = httpRequest.getHeaderNames();
		while (headers.hasMoreElements()) {
			String headerName = headers.nextElement();
			logger.trace("All header include {} = {}.", headerName, httpRequest.getHeader(headerName));
		}
		
		String anonymousHeader = httpRequest.getHeader("X-Authorization-anonymous");
		String anonymousSecrectValue = SecrectUtil.getAnonymousSecretValue();
		// The blank check comes first, so an empty header never matches the secret. This test runs
		// before any identity is read, so anonymous calls need neither a client id nor an account.
		if (StringUtil.isNotBlank(anonymousHeader) && anonymousSecrectValue.equals(anonymousHeader) ) {
			logger.trace("requestURI {} is anonymous.", uri);
			logApiInvoke(uri, "anonymous", "anonymous", clientIp, "Y", "Anonymous request");
			chain.doFilter(request, response);
			return;
		}
		
		String clientId = ContextUtil.getCurrentClientId();
		logger.debug("authorization clientId is {}.", clientId);
		
		String account = ContextUtil.getCurrentUserAccount();
		logger.debug("authorization account is {}.", account);

		// The inner check runs after clientId and account are read, so an inner call is still
		// logged with whatever identity the context holds.
		String fromInner = httpRequest.getHeader("X-Authorization-inner");
		String innerSecrectValue = SecrectUtil.getInnerSecretValue();
		logger.debug("oauth client validate permission filter, from inner is {}.", StringUtil.isNotBlank(fromInner));
		// 如果是内部调用，则直接放过
		if(StringUtil.isNotBlank(fromInner) && innerSecrectValue.equals(fromInner)) {
			logger.debug("execute next filter.");
			logApiInvoke(uri, clientId, account, clientIp, "Y", "Inner request");
			chain.doFilter(request, response);
			return;
		}
		
		// 超级管理员权限不校验
		if (ContextUtil.isSuper()) {
			logger.debug("Super user ignore authorization.");
			logApiInvoke(uri, clientId, account, clientIp, "Y", "Super request");
			chain.doFilter(request, response);
			return;
		}
				
		// 当前请求通过Token传递的account(登录用户)不为空时，则表示进行权限校验。
		if(StringUtil.isNotBlank(account)) {
			// Both branches call hasGrant with the same arguments; only the requirement differs.
			// For example, a blank account with clientId "c1" still reaches the grant lookup, with
			// the blank account passed through.
			hasGrant(request, response, chain, httpResponse,
					uri, clientId, account, clientIp);
		} else { // 否则为ClientCredentials模式调用，通过client授权信息进行权限校验。
			//由于Temp类型的token存在临时的account，即clientId有，但是account是空，通过account判断权限是不正确的，应该是有那个就进行那个的权限判断。
			if (StringUtil.isNotBlank(clientId)) {
				hasGrant(request, response, chain, httpResponse,
						uri, clientId, account, clientIp);
			} else { //既没有clientId也没有account，就认为是不合法的权限。
				// With neither identity present, the request is refused with the default
				// ILLEGAL_PERMISSION code and the chain is never invoked.
				logApiInvoke(uri, clientId, account, clientIp, "N", "No permission");
				response(httpResponse);
			}
		}
	}

	/**
	 * Forwards the optional method and API-prefix headers to apiResult, along with the identity.
	 * The chain continues only on a positive answer.
	 */
	private void hasGrant(ServletRequest request, ServletResponse response, FilterChain chain,
			HttpServletResponse httpResponse, String uri, String clientId, String account, String clientIp)
			throws IOException, ServletException {
		
		String methodHeader = ((HttpServletRequest)request).getHeader("X-Authorization-method");
		String apiPrefixHeader = ((HttpServletRequest)request).getHeader("X-Authorization-api-prefix");
		
		APIResult<Boolean> apiResult = apiResult(uri, clientId, account, methodHeader, apiPrefixHeader);
		if (null != apiResult) {
			// Both conditions must hold, so a successful call whose data is false is still a
			// rejection.
			if(apiResult.isSuccess() && apiResult.getData()) {
				logApiInvoke(uri, clientId, account, clientIp, "Y", "Success");
				chain.doFilter(request, response);
			} else {
				// "limit" is tested before "submit.limit", so a result carrying both variables
				// gets the ILLEGAL_PERMISSION_LIMIT code.
				logApiInvoke(uri, clientId, account, clientIp, "N", apiResult.getCause());
				
				if (BeanUtils.isNotEmpty(apiResult.getVariable("limit"))) {
					// apiResult with limit 
					response(httpResponse, StateEnum.ILLEGAL_PERMISSION_LIMIT.getCode(), StateEnum.ILLEGAL_PERMISSION_LIMIT.getText());
				} else if (BeanUtils.isNotEmpty(apiResult.getVariable("submit.limit"))) {
					// apiResult with submit limit 
					response(httpResponse, StateEnum.ILLEGAL_PERMISSION_SUBMIT_LIMIT.getCode(), StateEnum.ILLEGAL_PERMISSION_SUBMIT_LIMIT.getText());
				}  else {
					// apiResult with normal limit 
					response(httpResponse);
				} 
			}
		} else {
			// The body carries the BAD_REQUEST code, but the HTTP status is still 401, because the
			// response helper always sets it.
			response(httpResponse, StateEnum.BAD_REQUEST.getCode(), "apiResult is null!");
		}
	}
	
	/**
	 * Default rejection used when no more specific code applies.
	 */
	private void response(HttpServletResponse httpResponse) throws IOException {
		response(httpResponse, StateEnum.ILLEGAL_PERMISSION.getCode(), StateEnum.ILLEGAL_PERMISSION.getText());
	}
	
	/**
	 * The state argument appears only in the serialized body. The HTTP status is fixed at 401 for
	 * every caller.
	 */
	private void response(HttpServletResponse httpResponse, int state, String cause) throws IOException {
		APIResult<Void> result = new APIResult<Void>();
		result.setState(state);
		result.setCause(cause);
		logger.warn("response {}, state {}, cause {}.", HttpServletResponse.SC_UNAUTHORIZED, state, cause);
		httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		httpResponse.getWriter().print(result.toString());
	}
	
}
