package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.assignment.gen.AttributeCriteriaElementStubI;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Hidden from Gosu scripts; gives Java callers the operator as a Relop.
 */
@PublishInGosu
public interface AttributeCriteriaElement extends AttributeCriteriaElementStubI {

  /**
   * This accesses the operator field on the attribute criteria element entities.
   */
  @Scriptable (ScriptabilityModifier.HIDDEN)
  public Relop getRelopOperator();
}
