/*
 * Describes a property accessor by its name, its type and whether it is a getter or a setter.
 */
package com.elnovio.pl.classanalyzer.api;

public interface PropertyMethodDescriptor extends AnnotatedElementDescriptor {

  String getName();

  TypeDescriptor getType();

  PropertyMethodType getMethodType();

}
