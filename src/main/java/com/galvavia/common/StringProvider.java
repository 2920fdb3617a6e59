/*
 * Single-method interface that supplies a String on demand through getValue.
 */
package com.galvavia.common;

public interface StringProvider {
    String getValue();
}
