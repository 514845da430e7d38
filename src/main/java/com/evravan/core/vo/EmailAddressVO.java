package com.evravan.core.vo;

/**
 * Recipients of the bulk e-mail request: literal addresses and names of variables holding addresses (Gson field names are the JSON keys).
 */
public class EmailAddressVO {

	private String[] staticInput;

	private String[] dynamicInput;

	public void setStaticInput(String[] staticInput) {
		this.staticInput = staticInput;
	}

	public void setDynamicInput(String[] dynamicInput) {
		this.dynamicInput = dynamicInput;
	}
}
