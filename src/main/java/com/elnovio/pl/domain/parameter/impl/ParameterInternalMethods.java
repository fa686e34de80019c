/*
 * Declares the internal-visibility value accessors that ParameterImpl implements, passing values
 * as untyped Object.
 */
package com.elnovio.pl.domain.parameter.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface ParameterInternalMethods {

  public void setValue(Object value);

  public Object getValue();

}
