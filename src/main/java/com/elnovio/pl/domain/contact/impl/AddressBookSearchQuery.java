package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.addressbook.AddressBookPluginGateway;
import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.ContactSubtypeSecurityFilter;

import entity.ContactSearchCriteria;
import entity.ContactSearchResult;

import gw.api.system.PLConfigParameters;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Bundle;
import gw.plugin.addressbook.AddressBookRemotableSearchResultSpec;

/**
 * This class contains the data structures used to perform a search on a remote subsystem.
 */
public class AddressBookSearchQuery implements AddressBookAdapterQuery {

  /** Search criteria */
  private ContactSearchCriteria _searchCriteria;

  /**
   * The argument is only kept until line 562, which replaces it with the bean graph built in a new
   * EntityBundleImpl.
   */
  public AddressBookSearchQuery(ContactSearchCriteria searchCriteria) {
    _searchCriteria = searchCriteria;

    Bundle bundle = new EntityBundleImpl();
    _searchCriteria = (ContactSearchCriteria) BundleUtil.createNewBeanGraph(searchCriteria, bundle);
  }

  @Override
  public ContactSearchResult execute(AddressBookRemotableSearchResultSpec searchResultSpec) {
    // Controlled by a different parameter than the potential-match query. The filter starts from
    // the criteria's contact type, and the caller's spec is modified.
    if (PLConfigParameters.RestrictSearchesToPermittedItems.getValue()) {
      //set up the excluded contact subtypes -- restricted to find contacts that can be viewed by this user

      searchResultSpec.setContactSubtypeFilter(new ContactSubtypeSecurityFilter(_searchCriteria.getContactIntrinsicType(),
              PLDependencies.getCommonDependencies().getCurrentUser()).getExcludedContactSubtypes());
    }

    return AddressBookPluginGateway.searchContact(_searchCriteria, searchResultSpec);
  }

  @Override
  public TypeKey getContactSubtype() {
    return _searchCriteria.getContactSubtype();
  }
}
