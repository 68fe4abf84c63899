/*
 * Stand-in for the framework's hidden com.android.internal.util.Predicate, which Fresco 0.12's
 * memory caches take and which Android no longer ships (SDK 35 lacks it).
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
