package com.elnovio.pl.domain.scriptparameter.impl;

import com.elnovio.pl.domain.scriptparameter.ScriptParameterPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

/**
 * Methods that are internal to the application.
 *
 * @internal
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface ScriptParameterInternalMethods extends ScriptParameterPublicMethods {

  /**
   * Gets name of the accessor for this parameter value.
   *
   * @return the name of the parameter value accessor
   */
  String getAccessorName();

}
