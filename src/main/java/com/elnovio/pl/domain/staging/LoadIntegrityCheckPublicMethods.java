/*
 * Exposes an integrity check's duration and staging table name, and marks its query and
 * description setters as overriding the entity accessors so the implementation can shorten
 * over-long text.
 */
package com.elnovio.pl.domain.staging;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface LoadIntegrityCheckPublicMethods
{
  public Integer getDuration();

  public String getStagingTableName();
  
  @OverridesAccessor
  public void setQuery(String value);
  
  @OverridesAccessor
  public void setDescription(String value);
}
