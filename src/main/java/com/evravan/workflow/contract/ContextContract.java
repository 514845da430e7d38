/*
 * Declares a serializable attribute store whose entries are set, read and removed by String key.
 */
package com.evravan.workflow.contract;

import java.io.Serializable;

public interface ContextContract extends Serializable{		
	public void setAttribute(String key, Object value);
	public Object getAttribute(String key);
	public Object removeAttribute(String key);
}
