/*
 * Contract for calling a library function by path with arguments.
 */
package com.elnovio.pl.system.rule;

public interface LibraryManagerCaller {
  static final Object[] EMPTY_ARGS = new Object[0];
    Object callLibraryFunction(String strLibraryFunctionPath, Object[] args);
}
