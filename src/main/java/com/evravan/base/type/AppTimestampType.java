/*
 * Lets Hibernate read and write AppTimestamp values as one BIGINT column, mapping SQL NULL to a
 * null reference and back. Since AppTimestamp cannot change after construction, copying, caching
 * and merging pass the same instance through.
 */
package com.evravan.base.type;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/**
 * Hibernate type that maps an AppTimestamp to a BIGINT column of epoch milliseconds.
 */
public class AppTimestampType implements UserType {

	@Override
	public int[] sqlTypes() {
		return new int[] { Types.BIGINT };
	}

	@Override
	public Class<?> returnedClass() {
		return AppTimestamp.class;
	}

	@Override
	public boolean equals(Object x, Object y) {
		return Objects.equals(x, y);
	}

	@Override
	public int hashCode(Object x) {
		return Objects.hashCode(x);
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
			throws SQLException {
		// getLong returns 0 for SQL NULL, so wasNull is what tells a stored 0 from a missing
		// value.
		long value = rs.getLong(names[0]);
		return rs.wasNull() ? null : new AppTimestamp(value);
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
			throws SQLException {
		if (value == null) {
			st.setNull(index, Types.BIGINT);
		} else {
			st.setLong(index, ((AppTimestamp) value).getTime());
		}
	}

	@Override
	public Object deepCopy(Object value) {
		// No copy is made; this relies on AppTimestamp having no setters, as isMutable reports.
		return value;
	}

	@Override
	public boolean isMutable() {
		return false;
	}

	@Override
	public Serializable disassemble(Object value) {
		return (Serializable) value;
	}

	@Override
	public Object assemble(Serializable cached, Object owner) {
		return cached;
	}

	@Override
	public Object replace(Object original, Object target, Object owner) {
		return original;
	}
}
