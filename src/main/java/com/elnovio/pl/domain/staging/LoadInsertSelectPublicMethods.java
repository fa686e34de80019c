/*
 * Exposes to Gosu and domain code how long an insert-select load step ran, in milliseconds.
 */
package com.elnovio.pl.domain.staging;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface LoadInsertSelectPublicMethods
{

  public Integer getDuration();
}
