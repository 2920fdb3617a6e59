/*
 * Immutable name/value pair whose name is required and whose value is optional. It is rendered as
 * name=value, and equality and hashing use both fields.
 */
package com.galvavia.http.util;

import java.io.Serializable;

public class BasicNameValuePair implements NameValue, Serializable,
		Cloneable {

	private static final long serialVersionUID = -6437800749411518984L;

	private final String name;
	private final String value;

	/**
	 * Default Constructor taking a name and a value. The value may be null.
	 */
	public BasicNameValuePair(String name, String value) {
		if (name == null) {
			throw new IllegalArgumentException("Name may not be null");
		}
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getValue() {
		return this.value;
	}

	/**
	 * Obtain a suitable string representation of this object.
	 * 
	 * @return A string representation this object.
	 */
	@Override
	public String toString() {
		// A null value renders as the bare name, for example ("debug", null) gives "debug".
		if(this.value == null) {
			return name;
		}
		// The builder is sized exactly: ("page", "2") needs 4 + 1 + 1 = 6 characters and gives
		// "page=2".
		final int len = name.length() + 1 + value.length();
		StringBuilder buffer = new StringBuilder(len);
		buffer.append(this.name);
		buffer.append("=");
		buffer.append(this.value);
		return buffer.toString();
	}

	@Override
	public boolean equals(final Object object) {
		if (this == object)
			return true;
		if (object instanceof NameValue) {
			BasicNameValuePair that = (BasicNameValuePair) object;

			return this.name.equals(that.name)
					&& HashUtil.objectsEqual(this.value, that.value);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Yields 37 * (37 * 17 + name hash) + value hash, with 0 for a null value, so equal pairs
		// get equal hashes.
		int hash = HashUtil.HASH_SEED;
		hash = HashUtil.combineHashWithObject(hash, this.name);
		hash = HashUtil.combineHashWithObject(hash, this.value);

		return hash;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
