/*
 * Declares the two internal operations of search criteria: reporting whether any criteria is set
 * and adding those criteria to a table object.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.database.TableObject;

/** 
 * See OrganizationSearchCriteria
 */


@EntityInterface(value = InterfaceVisibility.INTERNAL)
public interface OrganizationSearchCriteriaInternalMethods {

  public boolean isAnyCriteriaSet();

  public void addCriteria(TableObject tableObject);
  
}
