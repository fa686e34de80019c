package com.elnovio.util;

/**
 * The scoped thread local under its older name; see {@link gw.pl.util.ScopedThreadLocal}.
 */
public class ScopedThreadLocal<T> extends gw.pl.util.ScopedThreadLocal<T> {

  public ScopedThreadLocal() {
    super();
  }

  public ScopedThreadLocal(Scope scope) {
    super(scope);
  }
}
