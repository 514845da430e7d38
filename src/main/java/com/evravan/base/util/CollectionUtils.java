/*
 * Keeps, in list order, the beans whose property read through PropertyUtils equals value as
 * toString text; a null property matches only a null value.
 */
package com.evravan.base.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Filters lists of beans by a property value.
 */
public class CollectionUtils {

	public <T> List<T> filter(List<T> list, String propertyName, String value) throws Exception {
		List<T> matches = new ArrayList<T>();
		for (T element : list) {
			Object property = PropertyUtils.getProperty(element, propertyName);
			if (Objects.equals(property == null ? null : property.toString(), value)) {
				matches.add(element);
			}
		}
		return matches;
	}
}
