/*
 * Drives requests through StubApplication's full filter chain with MockMvc, then checks the
 * status, the body and the pass flag logged by logApiInvoke. The first test covers each way a
 * caller can identify itself. The second sends requests until one goes past a limit and expects
 * the matching refusal state.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.lc.ibps.stub.StubApplication;

import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(classes = StubApplication.class)
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class PermissionValidatorFilterTest {

	static {
		// Set in a static block so the secrets exist before the Spring context starts and
		// SecrectUtil reads them.
		System.setProperty("authorization.secret.anonymous", "anon-secret");
		System.setProperty("authorization.secret.inner", "inner-secret");
	}

	@Autowired
	private MockMvc mvc;

	@ParameterizedTest
	@CsvSource({
			"Authorization, 'Bearer app1,alice', /api/items, 200, passed, Y",
			"Authorization, 'Bearer app1,bob', /api/items, 401, 4010, N",
			"Authorization, Bearer app1, /api/orders/1, 200, passed, Y",
			"X-Authorization-inner, inner-secret, /api/items, 200, passed, Y",
			"X-Authorization-inner, wrong, /api/items, 401, 4010, N",
			"X-Authorization-anonymous, anon-secret, /api/items, 200, passed, Y",
			"Authorization, 'Bearer app1,root,super', /api/items, 200, passed, Y",
			"X-Other, x, /public/info, 200, passed, Y",
			"X-Other, x, /api/items, 401, 4010, N" })
	void decides(String header, String value, String uri, int status, String body, String pass, CapturedOutput output) throws Exception {
		// A refusal is expected as status 401 with 4010 in the body; a pass reaches the catch-all
		// handler, whose body starts with "passed".
		mvc.perform(get(uri).header(header, value)).andExpect(status().is(status)).andExpect(content().string(containsString(body)));
		// Looks for the ", pass Y," or ", pass N," text of the logApiInvoke line in captured
		// stdout.
		assertTrue(output.getOut().contains(", pass " + pass + ","));
	}

	@ParameterizedTest
	@CsvSource({ "carol, GET, 2, 4011", "dave, POST, 1, 4012" })
	void refusesPastLimits(String account, String method, int allowed, String state) throws Exception {
		// Makes allowed + 1 calls. With carol, GET and 2, calls 0 and 1 pass and call 2 gets state
		// 4011. Each row uses its own account because call counts persist across requests.
		for (int i = 0; i <= allowed; i++) {
			mvc.perform(get("/api/items").header("Authorization", "Bearer app1," + account).header("X-Authorization-method", method))
					.andExpect(content().string(containsString(i < allowed ? "passed" : "\"state\":" + state)));
		}
	}
}
