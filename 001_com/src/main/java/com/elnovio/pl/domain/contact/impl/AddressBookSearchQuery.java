/*
 * Holds contact search criteria and runs them through the address-book plugin gateway for the
 * remote executor. The constructor rebuilds the criteria's bean graph in a new bundle of its own.
 * execute may first add a subtype exclusion filter for the current user, then delegates the
 * search.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.addressbook.AddressBookPluginGateway;
import com.elnovio.pl.domain.contact.ContactSearchCriteriaBase;
import com.elnovio.pl.domain.contact.ContactSearchResult;
import gw.plugin.addressbook.AddressBookRemotableSearchResultSpec;
import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.ContactSubtypeSecurityFilter;

import gw.api.system.PLConfigParameters;

public class AddressBookSearchQuery implements AddressBookAdapterQuery {

  private ContactSearchCriteriaBase _searchCriteria;

  public AddressBookSearchQuery(ContactSearchCriteriaBase searchCriteria) {
    _searchCriteria = searchCriteria;
    EntityBundle bundle = new EntityBundleImpl();
    // The query keeps the graph built by createNewBeanGraph in its own new EntityBundleImpl, not
    // the caller's object.
    _searchCriteria = (ContactSearchCriteriaBase) BundleUtil.createNewBeanGraph(searchCriteria, bundle);
  }

  public ContactSearchResult execute(AddressBookRemotableSearchResultSpec searchResultSpec) {
    // When the config parameter is on, the passed-in spec is changed in place to exclude the
    // contact subtypes the current user may not see.
    if (PLConfigParameters.RestrictSearchesToPermittedItems.getValue()) {
      searchResultSpec.setContactSubtypeFilter(
          new ContactSubtypeSecurityFilter(_searchCriteria.getContactIntrinsicType(),
          PLDependencies.getCommonDependencies().getCurrentUser()).getExcludedContactSubtypes());
    }
    ContactSearchResult contactSearchResult = AddressBookPluginGateway.searchContact(_searchCriteria, searchResultSpec);
    return contactSearchResult;
  }

  public SubtypeKey getContactSubtype() {
    return _searchCriteria.getContactSubtype();
  }

}
