/*
 * Enumerates message body formats: TEXT, HTML and TEMPLATE.
 */
package com.evravan.workflow.enumeration;

public enum MessageTypeEnum {

	TEXT,
	HTML,
	TEMPLATE;
}
