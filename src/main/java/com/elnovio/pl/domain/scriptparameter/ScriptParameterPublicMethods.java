package com.elnovio.pl.domain.scriptparameter;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

/**
 * Script parameter entity Gosu interfaces
 *
 */
@EntityInterface(InterfaceVisibility.DOMAIN)
@PublishInGosu
public interface ScriptParameterPublicMethods {

  /**
   * Gets description of the parameter.
   *
   * @return the parameter description
   */
  String getDescription();

}
