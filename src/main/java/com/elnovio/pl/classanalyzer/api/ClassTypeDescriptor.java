/*
 * Type descriptor that names a class by its class name string.
 */
package com.elnovio.pl.classanalyzer.api;

public interface ClassTypeDescriptor extends TypeDescriptor {

  String getClassName();

}
