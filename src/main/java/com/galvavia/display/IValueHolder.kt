/*
 * Holds one read-only value; it is covariant, so an IValueHolder<String> is an IValueHolder<Any>.
 */
package com.galvavia.display

interface IValueHolder<out T> {
    val value: T
}
