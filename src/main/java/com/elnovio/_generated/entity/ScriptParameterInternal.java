/*
 * Adds to Retireable and the script parameter method interfaces a parameter name and type that
 * internal code can both read and write.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ScriptParameter entity, reached through ScriptParameterInternalAccess.
 */
public interface ScriptParameterInternal extends BeanInternal, Retireable, com.elnovio.pl.domain.scriptparameter.ScriptParameterPublicMethods, com.elnovio.pl.domain.scriptparameter.impl.ScriptParameterInternalMethods {
  String getParameterName();
  typekey.ScriptParameterType getParameterType();
  void setParameterName(String value);
  /**
   * Uses typekey.ScriptParameterType, not the ParameterType that ParameterInternal uses for its
   * property of the same name.
   */
  void setParameterType(typekey.ScriptParameterType value);
}
