package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.impl.RemoteQueryExecutor;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Contact;
import entity.ContactSearchResult;

import gw.api.contact.TooLooseContactSearchCriteriaException;
import gw.api.database.QueryRow;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.plugin.addressbook.AddressBookRemotableSearchResultSpec;
import gw.plugin.search.RemotableSortColumn;

import typekey.ContactSearchResultType;

/**
 * This class is a QueryExecutor implementation that performs searches using an AddressBookPlugin.  This class is
 * responsible for converting the various data structures in the entities bundle world to remote search equivalents and
 * for performing the remote query using the AddressBookPlugin.
 */
public class AddressBookRemoteQueryExecutor implements RemoteQueryExecutor {

  private AddressBookAdapterQuery _query;
  private Bundle _bundle;

  /**
   * Constructor
   *
   * @param query the CM search query
   * @param resultsBundle the bundle in which to add all resulting beans
   */
  public AddressBookRemoteQueryExecutor(AddressBookAdapterQuery query, Bundle resultsBundle) {
    _query = query;
    _bundle = resultsBundle;
  }

  @Override
  public Bean[] getBeans(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns) {
    AddressBookRemotableSearchResultSpec searchResultSpec = new AddressBookRemotableSearchResultSpec();
    searchResultSpec.setStartRow(startRow);
    searchResultSpec.setMaxResults(numResultsToReturn);
    searchResultSpec.setSortColumns(convertSortColumns(orderByColumns));

    ContactSearchResult searchResult = _query.execute(searchResultSpec);

    // A too-loose search throws instead of returning an empty page; getNumResults applies the same
    // rule.
    if (ContactSearchResultType.TC_TOO_LOOSE_SEARCH.get().equals(searchResult.getSearchResultType())) {
      throw new TooLooseContactSearchCriteriaException(_query.getContactSubtype(), null);
    }

    //  All returned beans are copied into the results bundle, and any bean left without a bundle
    //  is added to it on the way out.
    return convertQueryResults(searchResult.getResults());
  }

  @Override
  public QueryRow[] getQueryRows(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns, QueryColumnBeanPath[] selectColumns) {
    throw new UnsupportedOperationException("Returning query rows not supported by " + this.getClass().getName());
  }

  @Override
  public Key[] getIds(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns) {
    throw new UnsupportedOperationException("Returning IDs not supported by " + this.getClass().getName());
  }

  @Override
  public int getNumResults() {
    AddressBookRemotableSearchResultSpec searchResultSpec = new AddressBookRemotableSearchResultSpec();
    // Count-only request: no paging or sort is set.
    searchResultSpec.setGetNumResultsOnly(true);

    ContactSearchResult searchResult = _query.execute(searchResultSpec);

    if (ContactSearchResultType.TC_TOO_LOOSE_SEARCH.get().equals(searchResult.getSearchResultType())) {
      throw new TooLooseContactSearchCriteriaException(_query.getContactSubtype(), null);
    }

    return searchResult.getTotalResults();
  }

  private RemotableSortColumn[] convertSortColumns(OrderByColumn[] orderByColumns) {
    // An empty order list gives an empty sort array; a null one throws NullPointerException.
    RemotableSortColumn[] result = new RemotableSortColumn[orderByColumns.length];
    for (int i = 0; i < orderByColumns.length; i++) {
      OrderByColumn orderByColumn = orderByColumns[i];
      result[i] = new RemotableSortColumn();
      result[i].setSortPath(orderByColumn.getSortColumn().getFullPath());
      // direction 0 is ascending
      result[i].setAscending(orderByColumn.getDirection() == 0);
    }
    return result;
  }

  private Contact[] convertQueryResults(Contact[] results) {
    Contact[] convertedResults = new Contact[results.length];
    for (int i = 0; i < results.length; i++) {
      Contact result = results[i];
      // Result order is kept; element i is the copy of results[i].
      convertedResults[i] = BundleUtil.copyBeanGraphToBundle(result, _bundle);
    }

    // make sure that the beans are on a bundle
    for (Contact result : convertedResults) {
      if (result.getBundle() == null) {
        // Any bean the bundle holds under the same ID is evicted before the copy is added.
        InternalMethods.asBundleInternal(_bundle).evict(result.getID());
        _bundle.add(result);
      }
    }

    return convertedResults;
  }
}
