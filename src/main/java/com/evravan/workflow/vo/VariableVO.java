/*
 * Describes one variable of a process: its name, data type and current value, its direction and
 * source, whether it is mandatory or a parameter, how it is shown, and any nested child variables.
 * All members are stored as given, with no checks or conversion, and the child map lets variables
 * form a tree of any depth.
 */
package com.evravan.workflow.vo;

import java.io.Serializable;
import java.util.Map;

/**
 * One process variable. It is stored in the serialised workflow context, so every value it holds
 * must be serialisable as well.
 */
public class VariableVO implements Serializable {
	/**
	 * Kept fixed so that contexts serialised earlier still load.
	 */
	private static final long serialVersionUID = 1167369208162526591L;
	/**
	 * Names carry a leading "@".
	 */
	private String variableName;
	/**
	 * Both booleans default to false, so a variable is optional and not a parameter unless set.
	 */
	private boolean mandatory;
	private String dataType;
	/**
	 * Typed as Object, so the same field can hold a string, a number or any other value; dataType
	 * is a separate string that nothing here checks against it.
	 */
	private Object value;
	/**
	 * IN, OUT or IN_OUT.
	 */
	private String type;
	/**
	 * LOCAL or ACTIVITY.
	 */
	private String sourceType;
	private String sourceName;
	private boolean parameter;
	private String displayStructure;
	/**
	 * An int that stays 0 when no position is set for the variable.
	 */
	private int parameterIndex;
	private String displayName;
	private String valueSetName;
	private String parameterValueLabel;
	private String inputParamValueId;
	/**
	 * Children of a nested variable, keyed by name; stays null unless set.
	 */
	private Map<String, VariableVO> childVariableVOMap;

	public String getVariableName() {
		return this.variableName;
	}

	public void setVariableName(final String variableName) {
		this.variableName = variableName;
	}

	public boolean isMandatory() {
		return this.mandatory;
	}

	public void setMandatory(final boolean mandatory) {
		this.mandatory = mandatory;
	}

	public String getDataType() {
		return this.dataType;
	}

	public void setDataType(final String dataType) {
		this.dataType = dataType;
	}

	public Object getValue() {
		return this.value;
	}

	public void setValue(final Object value) {
		this.value = value;
	}

	public String getType() {
		return this.type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public String getSourceType() {
		return this.sourceType;
	}

	public void setSourceType(final String sourceType) {
		this.sourceType = sourceType;
	}

	public String getSourceName() {
		return this.sourceName;
	}

	public void setSourceName(final String sourceName) {
		this.sourceName = sourceName;
	}

	public boolean isParameter() {
		return this.parameter;
	}

	public void setParameter(final boolean parameter) {
		this.parameter = parameter;
	}

	public String getDisplayStructure() {
		return this.displayStructure;
	}

	public void setDisplayStructure(final String displayStructure) {
		this.displayStructure = displayStructure;
	}

	public int getParameterIndex() {
		return this.parameterIndex;
	}

	public void setParameterIndex(final int parameterIndex) {
		this.parameterIndex = parameterIndex;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}

	public String getValueSetName() {
		return this.valueSetName;
	}

	public void setValueSetName(final String valueSetName) {
		this.valueSetName = valueSetName;
	}

	public String getParameterValueLabel() {
		return this.parameterValueLabel;
	}

	public void setParameterValueLabel(final String parameterValueLabel) {
		this.parameterValueLabel = parameterValueLabel;
	}

	public String getInputParamValueId() {
		return this.inputParamValueId;
	}

	public void setInputParamValueId(final String inputParamValueId) {
		this.inputParamValueId = inputParamValueId;
	}

	/**
	 * Returns the stored map itself. Each child is a full VariableVO with its own children, so
	 * walking the tree means recursing into every level and handling a null map at each leaf.
	 */
	public Map<String, VariableVO> getChildVariableVOMap() {
		return this.childVariableVOMap;
	}

	public void setChildVariableVOMap(final Map<String, VariableVO> childVariableVOMap) {
		this.childVariableVOMap = childVariableVOMap;
	}
}
