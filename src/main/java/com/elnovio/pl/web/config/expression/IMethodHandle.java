package com.elnovio.pl.web.config.expression;

import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;

/**
 * A method handle represents (but is not necessarily exclusively) a reference to a compiled method,
 * however it can also represent a reference to an expression or a value.
 */
public interface IMethodHandle {

  /**
   * Invokes the method which this IMethodHandle represents given the specified context.
   *
   * @param context The context in which to invoke the method (corresponding to 'this')
   * @param args    The arguments to provide when invoking the method
   * @return The value returned by the invoked method
   */
  Object invoke(PCFThisSymbolProvider context, Object... args);

  /**
   * Returns the gosu code which this IMethodHandle represents.
   *
   * @return The gosu code which this IMethodHandle represents
   */
  String getCodeString();

  /**
   * Checks to see if the underlying implementation of this IMethodHandle has corresponding gosu code.
   *
   * @return true in the case that the underlying implementation has gosu code, otherwise false
   */
  boolean hasGSCode();

  /**
   * Returns a resolved instance of the same IMethodHandle.
   *
   * @return A resolved instance of the same IMethodHandle
   */
  IMethodHandle get();
}
