/*
 * Shared audit columns that JPA entities inherit. As a mapped superclass it has no table of its
 * own, and its GUID, creator, creation time, last modifier and last modification time map into
 * each subclass's table.
 */
package com.evravan.appplatform.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.Type;

import com.evravan.base.type.AppTimestamp;

/**
 * Base of the entities: the audit columns every platform table carries.
 */
@MappedSuperclass
public class AppEO implements Serializable {
	private static final long serialVersionUID = 6181904761325917720L;

	@Column(name = "GUID")
	private String GUID;

	/**
	 * Primitive int, so an unset creator is written as 0. The same applies to lastModifiedBy.
	 */
	@Column(name = "CREATED_BY")
	private int createdBy;

	/**
	 * AppTimestamp is not a standard JPA type, so this Hibernate custom type converts it to and
	 * from the column. LAST_MODIFIED_ON uses the same type.
	 */
	@Column(name = "CREATED_ON")
	@Type(type = "com.evravan.base.type.AppTimestampType")
	private AppTimestamp createdOn;

	@Column(name = "LAST_MODIFIED_BY")
	private int lastModifiedBy;

	@Column(name = "LAST_MODIFIED_ON")
	@Type(type = "com.evravan.base.type.AppTimestampType")
	private AppTimestamp lastModifiedOn;

	public String getGUID() {
		return GUID;
	}

	public void setGUID(String GUID) {
		this.GUID = GUID;
	}

	public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	public AppTimestamp getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(AppTimestamp createdOn) {
		this.createdOn = createdOn;
	}

	public int getLastModifiedBy() {
		return lastModifiedBy;
	}

	public void setLastModifiedBy(int lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	public AppTimestamp getLastModifiedOn() {
		return lastModifiedOn;
	}

	public void setLastModifiedOn(AppTimestamp lastModifiedOn) {
		this.lastModifiedOn = lastModifiedOn;
	}
}
