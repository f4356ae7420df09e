package com.jetbrains.cidr.lang.daemon.clang.clangd;

/**
 * A function that may throw {@code E}.
 */
@FunctionalInterface
public interface ThrowableFunction<T, R, E extends Throwable> {
  R apply(T t) throws E;
}
