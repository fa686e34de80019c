/*
 * Type descriptor for generic types, made of a raw type plus ordered type arguments.
 */
package com.elnovio.pl.classanalyzer.api;

import java.util.List;

public interface ParametrizedTypeDescriptor extends TypeDescriptor {

  TypeDescriptor getRawType();

  List<TypeDescriptor> getTypeArguments();

}
