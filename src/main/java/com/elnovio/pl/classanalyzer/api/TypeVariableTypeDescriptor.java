/*
 * Type descriptor that refers to a type variable by name.
 */
package com.elnovio.pl.classanalyzer.api;

public interface TypeVariableTypeDescriptor extends TypeDescriptor {

  String getName();

}
