/*
 * Declares a query tied to a contact subtype, which runs against a search result spec and returns
 * a ContactSearchResult.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.contact.ContactSearchResult;
import gw.plugin.addressbook.AddressBookRemotableSearchResultSpec;

interface AddressBookAdapterQuery {
  public SubtypeKey getContactSubtype();

  /**
   * Execute this query.
   */
  public ContactSearchResult execute(AddressBookRemotableSearchResultSpec searchResultSpec);
}
