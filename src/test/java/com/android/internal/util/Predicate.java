package com.android.internal.util;

/** The hidden framework interface that Fresco 0.10.0 needs and android-all 15 lacks (host gap). */
public interface Predicate<T> {
    boolean apply(T t);
}
