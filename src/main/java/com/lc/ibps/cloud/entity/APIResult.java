/*
 * Carries an API call's outcome: a state that starts as the success code 200, an optional cause, a
 * typed payload and named variables. isSuccess compares the state with 200, and toString renders
 * JSON through Jackson from the getters, so state, cause, data and success are written while the
 * variables map, lacking a plain getter, is left out.
 */
package com.lc.ibps.cloud.entity;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.api.base.constants.StateEnum;

import java.util.HashMap;
import java.util.Map;

public class APIResult<T> {

	private int state = StateEnum.SUCCESS.getCode();
	private String cause;
	private T data;
	private final Map<String, Object> variables = new HashMap<>();

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public boolean isSuccess() {
		return state == StateEnum.SUCCESS.getCode();
	}

	public Object getVariable(String name) {
		return variables.get(name);
	}

	public void addVariable(String name, Object value) {
		variables.put(name, value);
	}

	@Override
	public String toString() {
		try {
			return new ObjectMapper().writeValueAsString(this);
		} catch (JsonProcessingException e) {
			// toString cannot throw checked exceptions, so a serialization failure surfaces as an
			// unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
