package com.elnovio.pl.domain.community;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

import java.io.Serializable;

/**
 * Search criteria for groups.
 *
 * Search strings should include SQL-style wildcards ('_' and '%').
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface GroupSearchCriteriaPublicMethods extends Serializable
{
  /**
   * Performs the search.
   */
  public IQueryBeanResult performSearch();
}
