/*
 * Type descriptor for arrays, exposing the element type as another descriptor.
 */
package com.elnovio.pl.classanalyzer.api;

public interface ArrayTypeDescriptor extends TypeDescriptor {

  TypeDescriptor getComponentType();

}
