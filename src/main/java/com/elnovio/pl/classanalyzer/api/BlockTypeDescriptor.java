/*
 * Type descriptor for blocks, giving a return type and ordered parameter types.
 */
package com.elnovio.pl.classanalyzer.api;

import java.util.List;

public interface BlockTypeDescriptor extends TypeDescriptor {

  TypeDescriptor getReturnType();

  List<TypeDescriptor> getParameterTypes();

}
