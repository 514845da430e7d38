package com.evravan.core.util;

/**
 * Reads the data type of a process variable as written in the process XML (STRING, INTEGER, ...);
 * the text is kept as it is so that it is written back unchanged.
 */
public class DataTypeConversion {

	public String getDataTypeEnum(String xmlDataType) {
		return xmlDataType == null || xmlDataType.trim().isEmpty() ? null : xmlDataType.trim();
	}
}
