/*
 * The two kinds of message, ERROR or WARNING.
 */
package com.evravan.appplatform.enumeration;

public enum MessageType {
	ERROR, WARNING
}
