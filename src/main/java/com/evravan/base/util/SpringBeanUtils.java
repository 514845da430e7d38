/*
 * Walks every field of the VO's class hierarchy, pairs each EntityProperty field with an EO field
 * and copies in the chosen direction; the populate methods only pick that direction. Collections
 * recurse through copyCollection into new instances of the target's element type.
 */
package com.evravan.base.util;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import javax.persistence.Column;

import com.evravan.base.annotation.EntityProperty;

/**
 * Copies values between a VO and its EO. A VO field marked with EntityProperty is copied to and from
 * the EO field of that name, or else the EO field mapped to that column; a collection field is copied
 * element by element into new objects of the other side's element class.
 */
public class SpringBeanUtils {

	public Object populateEOToVO(Object eo, Object vo) throws Exception {
		copy(vo, eo, false);
		return vo;
	}

	public Object populateVOToEO(Object vo, Object eo) throws Exception {
		copy(vo, eo, true);
		return eo;
	}

	public List<Object> populateEOListToVOList(List<Object> eos, List<Object> vos, Object voPrototype)
			throws Exception {
		for (Object eo : eos) {
			// The prototype supplies only its class, which needs a no-argument constructor; it is
			// never filled or added itself.
			vos.add(populateEOToVO(eo, voPrototype.getClass().getDeclaredConstructor().newInstance()));
		}
		return vos;
	}

	private void copy(Object vo, Object eo, boolean voToEo) throws Exception {
		for (Field voField : fields(vo.getClass())) {
			EntityProperty property = voField.getAnnotation(EntityProperty.class);
			// Unannotated VO fields and annotations without a matching EO field are skipped.
			Field eoField = property == null ? null : findEOField(eo.getClass(), property.columnName());
			if (eoField == null) {
				continue;
			}
			voField.setAccessible(true);
			eoField.setAccessible(true);
			Field source = voToEo ? voField : eoField;
			Field target = voToEo ? eoField : voField;
			Object value = source.get(voToEo ? vo : eo);
			if (value instanceof Collection) {
				value = copyCollection((Collection<?>) value, elementClass(target), voToEo);
			}
			// A null is not written into a primitive field, where Field.set would throw; that
			// field keeps its value.
			if (value != null || !target.getType().isPrimitive()) {
				target.set(voToEo ? eo : vo, value);
			}
		}
	}

	private Collection<Object> copyCollection(Collection<?> sources, Class<?> targetClass, boolean voToEo)
			throws Exception {
		// A LinkedHashSet keeps source order but drops elements that compare equal, so the target
		// may hold fewer items.
		Collection<Object> targets = new LinkedHashSet<Object>();
		for (Object source : sources) {
			Object target = targetClass.getDeclaredConstructor().newInstance();
			copy(voToEo ? source : target, voToEo ? target : source, voToEo);
			targets.add(target);
		}
		return targets;
	}

	private static Class<?> elementClass(Field field) {
		// Needs a parameterised declared type, e.g. Set<X> yields X; a raw collection type makes
		// this cast throw.
		return (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
	}

	private static Field findEOField(Class<?> eoClass, String name) {
		for (Field field : fields(eoClass)) {
			Column column = field.getAnnotation(Column.class);
			// The first field found, subclass first, wins; Column names match after trimming and
			// ignoring case.
			if (field.getName().equals(name) || column != null && column.name().trim().equalsIgnoreCase(name)) {
				return field;
			}
		}
		return null;
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
			for (Field field : current.getDeclaredFields()) {
				fields.add(field);
			}
		}
		return fields;
	}
}
