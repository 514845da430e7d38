/*
 * Holds one workflow run's shared attributes in a Hashtable keyed by name, which processors read
 * and write through its get, set and remove methods; Hashtable rejects null names and values.
 */
package com.evravan.workflow.engine;

import com.evravan.workflow.contract.ContextContract;

import java.util.Hashtable;

public class WorkflowContext implements ContextContract {
	private static final long serialVersionUID = -1390172662336300847L;
	private final Hashtable<String, Object> objContext = new Hashtable<String, Object>();

	@Override
	public void setAttribute(String name, Object value) {
		objContext.put(name, value);
	}

	@Override
	public Object getAttribute(String name) {
		return objContext.get(name);
	}

	@Override
	public Object removeAttribute(String name) {
		return objContext.remove(name);
	}
}
