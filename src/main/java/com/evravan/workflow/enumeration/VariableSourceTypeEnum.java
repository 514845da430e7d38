package com.evravan.workflow.enumeration;

/**
 * This enum indicates the source of input variables
 * i.e. whether input to that activity is taken from a previous activity or
 * a local variable.
 */
public enum VariableSourceTypeEnum {

	/**
	 * Renaming or reordering constants changes their name() and ordinal() values.
	 */
	LOCAL,
	ACTIVITY;
	
}
