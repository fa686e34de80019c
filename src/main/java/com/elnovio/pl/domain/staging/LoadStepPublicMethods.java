/*
 * Exposes to Gosu and domain code a load step's operations in query order and the time the step
 * took.
 */
package com.elnovio.pl.domain.staging;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface LoadStepPublicMethods
{
  public IQueryBeanResult getOrderedOps();
  
  public Integer getDuration();
}
