/*
 * Extends the contact criteria contract with internal-only operations: exposing the join to the
 * address table and preparing the criteria for a proximity search.
 */
package com.elnovio.pl.system.service.search;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.database.TableObject;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface CommonContactSearchCriteriaInternal extends CommonContactSearchCriteria {
  public TableObject getJoinToAddressTable();

  public void prepareForProximitySearch();
}
