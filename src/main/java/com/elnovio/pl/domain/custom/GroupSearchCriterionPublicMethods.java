/*
 * Declares an isSet check for a group search criterion entity, with domain visibility, and
 * publishes it to Gosu.
 */
package com.elnovio.pl.domain.custom;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

/**
 * Provides additional method definitions for the entity.
 */
@EntityInterface( InterfaceVisibility.DOMAIN )
@PublishInGosu
public interface GroupSearchCriterionPublicMethods {
  public boolean isSet();
}
