/*
 * Describes one method parameter by its name, its type and whether it is varargs.
 */
package com.elnovio.pl.classanalyzer.api;

public interface ParameterDescriptor {

  String getName();

  TypeDescriptor getType();

  boolean isVarArgs();

}
