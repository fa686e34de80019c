/*
 * Wraps a supplier in a LocklessLazyVar whose init calls the delegate, and returns that lazy var's
 * get as the new supplier.
 */
package com.elnovio.util;

import gw.util.concurrent.LocklessLazyVar;

import java.util.function.Supplier;

public class Suppliers {

  public static <T> Supplier<T> memoize(final Supplier<T> delegate) {
    LocklessLazyVar<T> lazyVar = new LocklessLazyVar<T>() {
      @Override
      protected T init() {
        return delegate.get();
      }
    };
    return lazyVar::get;
  }

}
