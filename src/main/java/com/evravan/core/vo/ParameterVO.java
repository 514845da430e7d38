/*
 * Describes one typed parameter as a serializable bean. It holds a name, a display name and
 * structure, a position, a data type, a value set, the value and its label, an input value id and
 * a mandatory flag. Only accessors are defined, and no value is checked or converted.
 */
package com.evravan.core.vo;

import java.io.Serializable;

/**
 * A typed parameter exchanged with the scheduler and with Spring-activity and action beans; mirrors a process variable.
 */
public class ParameterVO implements Serializable {
	/**
	 * Changing this value makes stored or transmitted parameters fail to deserialize.
	 */
	private static final long serialVersionUID = -7716290543361782540L;

	private String parameterName;

	private String parameterDisplayName;

	private String displayStructure;

	/**
	 * This is a primitive, so an unset index reads as 0, the same as a real first position.
	 */
	private int parameterIndex;

	/**
	 * The type is held as text such as STRING or INTEGER, the same form DataTypeConversion returns
	 * trimmed from process XML.
	 */
	private String dataType;

	private String valueSetName;

	/**
	 * The value is untyped, so readers must cast it according to dataType. For example, a STRING
	 * parameter is expected to hold a String.
	 */
	private Object parameterValue;

	/**
	 * The label is stored apart from the value, so a displayed text can differ from the stored
	 * value.
	 */
	private String parameterValueLabel;

	private String inputParamValueId;

	/**
	 * The flag is held as text rather than a boolean, so callers compare strings, and it is null
	 * when unset.
	 */
	private String isMandatory;

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getParameterDisplayName() {
		return parameterDisplayName;
	}

	public void setParameterDisplayName(String parameterDisplayName) {
		this.parameterDisplayName = parameterDisplayName;
	}

	public String getDisplayStructure() {
		return displayStructure;
	}

	public void setDisplayStructure(String displayStructure) {
		this.displayStructure = displayStructure;
	}

	public int getParameterIndex() {
		return parameterIndex;
	}

	public void setParameterIndex(int parameterIndex) {
		this.parameterIndex = parameterIndex;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getValueSetName() {
		return valueSetName;
	}

	public void setValueSetName(String valueSetName) {
		this.valueSetName = valueSetName;
	}

	public Object getParameterValue() {
		return parameterValue;
	}

	public void setParameterValue(Object parameterValue) {
		this.parameterValue = parameterValue;
	}

	public String getParameterValueLabel() {
		return parameterValueLabel;
	}

	public void setParameterValueLabel(String parameterValueLabel) {
		this.parameterValueLabel = parameterValueLabel;
	}

	public String getInputParamValueId() {
		return inputParamValueId;
	}

	public void setInputParamValueId(String inputParamValueId) {
		this.inputParamValueId = inputParamValueId;
	}

	public String getIsMandatory() {
		return isMandatory;
	}

	public void setIsMandatory(String isMandatory) {
		this.isMandatory = isMandatory;
	}
}
