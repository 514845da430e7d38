package com.evravan.core.business;

import java.io.Serializable;
import java.util.Map;

/**
 * Rows handed to a workflow as the value of a variable, read one at a time.
 */
public interface AppIterator extends Serializable {

	/**
	 * @return the next row as column name to value, or null when no row is left
	 */
	Map<String, Object> next() throws Exception;
}
