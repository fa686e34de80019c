/*
 * Declares setters for the description, the query text, the row-identifying query and the SQL
 * failure message of one consistency check query, each overriding the entity's generated accessor.
 */
package com.elnovio.pl.domain.database;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import gw.lang.PublishInGosu;

/**
 * Represents the information about a single consistency check query.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface DBConsistCheckQueryExecPublicMethods {

  @OverridesAccessor
  void setDescription(String description);
  
  @OverridesAccessor
  void setQueryText(String queryText);
  
  @OverridesAccessor
  void setQueryToIdentifyRows(String queryToIdentifyRows);
  
  @OverridesAccessor
  void setSQLFailureMsg(String sQLFailureMsg);
}
