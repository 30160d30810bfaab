/*
 * Keeps the current caller per thread: the sign-in step stores client id, account and super flag,
 * and later code on the same thread reads them back. Before any set, the getters give null or
 * false.
 */
package com.lc.ibps.base.web.context;

import java.util.UUID;

public class ContextUtil {

	private record Caller(String id, String clientId, String account, boolean isSuper) {
	}

	private static final ThreadLocal<Caller> CALLER = ThreadLocal.withInitial(() -> new Caller(null, null, null, false));

	// set by the sign-in step, before the filters that read the caller
	public static void setCurrentCaller(String clientId, String account, boolean isSuper) {
		// Each set also draws a fresh random id, so the id differs per sign-in.
		CALLER.set(new Caller(UUID.randomUUID().toString(), clientId, account, isSuper));
	}

	public static String getId() {
		return CALLER.get().id();
	}

	public static String getCurrentClientId() {
		return CALLER.get().clientId();
	}

	public static String getCurrentUserAccount() {
		return CALLER.get().account();
	}

	public static boolean isSuper() {
		return CALLER.get().isSuper();
	}
}
