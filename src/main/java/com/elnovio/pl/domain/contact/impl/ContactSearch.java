package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ExternalContactSearchResultSet;

import entity.ContactSearchCriteria;

/**
 * Runs a contact search and returns the matches as an external result set.
 */
public interface ContactSearch
{
  /**
   * Searches for contacts matching the given criteria.
   */
  public ExternalContactSearchResultSet searchContacts(ContactSearchCriteria criteria);
}
