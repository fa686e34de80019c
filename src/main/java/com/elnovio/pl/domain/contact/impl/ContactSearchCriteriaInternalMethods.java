/*
 * Internal entity interface that adds three operations to the public and common
 * contact-search-criteria contracts: applying criteria to a query table, validation, and checking
 * whether any criterion is set. ContactSearchCriteriaImpl implements these.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.service.search.CommonContactSearchCriteriaInternal;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface ContactSearchCriteriaInternalMethods extends ContactSearchCriteriaPublicMethods, CommonContactSearchCriteriaInternal
{
  public void addCriteria(TableObject contact);
  public boolean validate();
  public boolean isSet();
}
