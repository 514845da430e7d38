/*
 * Declares a serializable user task that runs against a context and returns a boolean.
 */
package com.evravan.workflow.contract;

import java.io.Serializable;

public interface UserTaskContract extends Serializable {
	public boolean execute(ContextContract contextObj);
}
