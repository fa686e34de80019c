/*
 * Describes a property field by its name, type, read-only flag and field name.
 */
package com.elnovio.pl.classanalyzer.api;

public interface PropertyFieldDescriptor extends AnnotatedElementDescriptor {

  String getName();

  TypeDescriptor getType();

  boolean isReadOnly();

  String getFieldName();

}
