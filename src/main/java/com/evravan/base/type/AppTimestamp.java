/*
 * Immutable wrapper of one long whose equality, hash and text all follow that number alone, so two
 * instances for 1000 are equal and both print as 1000.
 */
package com.evravan.base.type;

import java.io.Serializable;

/**
 * A point in time as UTC epoch milliseconds, stored in BIGINT columns.
 */
public class AppTimestamp implements Serializable {
	private static final long serialVersionUID = 4213685630719347013L;

	private final long time;

	public AppTimestamp(long time) {
		this.time = time;
	}

	public Long getTime() {
		return time;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof AppTimestamp && ((AppTimestamp) other).time == time;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(time);
	}

	@Override
	public String toString() {
		return String.valueOf(time);
	}
}
