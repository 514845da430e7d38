package com.evravan.base.security;

import java.io.Serializable;

import org.apache.commons.lang.SerializationUtils;

/**
 * Java serialisation of an object to bytes and back.
 */
public class ObjectUtils {

	public byte[] serializedObjectToArray(Object value) {
		return SerializationUtils.serialize((Serializable) value);
	}

	public Object deserializeObjectFromArray(byte[] data) {
		return SerializationUtils.deserialize(data);
	}
}
