package com.elnovio.pl.domain.contact.impl;

import entity.ContactSearchResult;

import gw.entity.TypeKey;
import gw.plugin.addressbook.AddressBookRemotableSearchResultSpec;

/**
 * A generic Query interface used to query the address book through a specific
 * instance of the ab adapter.
 *
 */
interface AddressBookAdapterQuery {
  /**
   * Actually execute the query, based on the spec given.
   * @param spec The query spec.
   * @return The results for the query.
   */
  ContactSearchResult execute(AddressBookRemotableSearchResultSpec spec);

  /**
   * Get the type of the contact this is querying for a specific subtype.
   * @return The typekey of the subtype of contact this query is searching
   *  for.
   */
  TypeKey getContactSubtype();  
}
