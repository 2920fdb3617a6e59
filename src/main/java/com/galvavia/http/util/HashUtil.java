package com.galvavia.http.util;

public final class HashUtil {

	/**
	 * Hash algorithm constant so that each hash contribution can be weighted.
	 */
	public static final int HASH_MULTIPLIER = 37;

	public static final int HASH_SEED = 17;

	/**
	 * Combines an existing hash with a second object's hash in a way that can
	 * be used multiple times for multiple contributions
	 */
	public static int combineHashWithObject(int hash, Object o) {
		// A null object contributes 0.
		return combineHash(hash, (o != null ? o.hashCode() : 0));
	}

	/**
	 * Combines an existing hash with a new hash contribution in a way that can
	 * be used multiple times for multiple contributions
	 */
	public static int combineHash(int hash, int hashContribution) {
		// int arithmetic, so large hashes wrap silently instead of failing.
		return HASH_MULTIPLIER * hash + hashContribution;
	}

	/**
	 * Two nulls are equal; null against non-null is false.
	 */
	public static boolean objectsEqual(final Object a, final Object b) {
		if (a == null) {
			return b == null;
		} else {
			return a.equals(b);
		}
	}

}
