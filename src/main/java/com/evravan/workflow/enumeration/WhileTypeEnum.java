package com.evravan.workflow.enumeration;

/**
 * For type of work flow While
 */

public enum WhileTypeEnum {
	/**
	 * Renaming or reordering constants changes their name() and ordinal() values.
	 */
	STANDARD,
	APP_ITERATOR;
}
