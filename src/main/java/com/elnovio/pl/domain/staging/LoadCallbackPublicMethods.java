/*
 * Exposes to Gosu and domain code a load callback's results in a fixed order and its run duration;
 * LoadCallbackImpl implements both.
 */
package com.elnovio.pl.domain.staging;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface LoadCallbackPublicMethods
{
  public IQueryBeanResult getOrderedResults();
  
  public Integer getDuration();
}
