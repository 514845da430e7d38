package com.evravan.appplatform.rest;

/**
 * The HTTP method a RestConsumer sends.
 */
public enum RestService {
	GET, POST
}
