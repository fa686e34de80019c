package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ContactSearchCriteriaBase;
import com.elnovio.pl.domain.contact.ExternalContactSearchResultSet;

/**
 * A utility interface that performs a contact search.
 */
public interface ContactSearch
{
  /**
   * Implementations run the search the criteria describe and return external contact results.
   */
  public ExternalContactSearchResultSet searchContacts(ContactSearchCriteriaBase criteria);
}
