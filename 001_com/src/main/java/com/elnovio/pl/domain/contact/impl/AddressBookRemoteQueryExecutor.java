/*
 * Adapts a remote address-book query to the paged query-executor interface. getBeans builds a
 * result spec with the start row, page size and converted sort columns, runs the query, and copies
 * the returned contacts into the results bundle given at construction. getNumResults runs the same
 * query but asks only for a count. Both methods throw TooLooseContactSearchCriteriaException when
 * the remote search reports its criteria as too loose, before any result is read. Fetching rows or
 * IDs is not supported and throws UnsupportedOperationException.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.addressbook.TooLooseContactSearchCriteriaException;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactSearchResult;
import com.elnovio.pl.domain.contact.tl.ContactSearchResultType;
import gw.plugin.addressbook.AddressBookRemotableSearchResultSpec;
import gw.plugin.search.RemotableSortColumn;
import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.impl.RemoteQueryExecutor;

import gw.api.database.QueryRow;

/**
 * QueryExecutor for the remote address book.
 */
public class AddressBookRemoteQueryExecutor implements RemoteQueryExecutor {
  /**
   * Query run on every call; each getBeans or getNumResults call builds a fresh spec and goes back
   * to the remote search.
   */
  private AddressBookAdapterQuery _query;
  /**
   * Bundle that receives the copied contacts from every getBeans call, so successive pages share
   * it.
   */
  private EntityBundle _bundle;

  public AddressBookRemoteQueryExecutor(AddressBookAdapterQuery query, EntityBundle resultsBundle) {
    _query = query;
    _bundle = resultsBundle;
  }

  public Bean[] getBeans(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns) {
    AddressBookRemotableSearchResultSpec searchResultSpec = new AddressBookRemotableSearchResultSpec();
    searchResultSpec.setStartRow(startRow);
    searchResultSpec.setMaxResults(numResultsToReturn);
    searchResultSpec.setSortColumns(convertSortColumns(orderByColumns));

    ContactSearchResult searchResult = _query.execute(searchResultSpec);
    // Checked before reading results, so a too-loose search yields the exception rather than an
    // empty or partial page.
    if (ContactSearchResultType.TC_TOO_LOOSE_SEARCH.get().equals(searchResult.getSearchResultType())) {
      throw new TooLooseContactSearchCriteriaException(_query.getContactSubtype());
    }
    return convertQueryResults(searchResult.getResults());
  }

  public QueryRow[] getQueryRows(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns, QueryColumnBeanPath[] selectColumns) {
    throw new UnsupportedOperationException("Returning query rows not supported by "+getClass().getName());
  }

  public Key[] getIds(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns) {
    throw new UnsupportedOperationException("Returning IDs not supported by "+getClass().getName());
  }

  public int getNumResults() {
    AddressBookRemotableSearchResultSpec searchResultSpec = new AddressBookRemotableSearchResultSpec();
    // Count-only spec with no start row, page size or sort columns, since only getTotalResults is
    // read from the answer.
    searchResultSpec.setGetNumResultsOnly(true);
    ContactSearchResult searchResult = _query.execute(searchResultSpec);
    if (ContactSearchResultType.TC_TOO_LOOSE_SEARCH.get().equals(searchResult.getSearchResultType())) {
      throw new TooLooseContactSearchCriteriaException(_query.getContactSubtype());
    }
    return searchResult.getTotalResults();
  }

  private RemotableSortColumn[] convertSortColumns(OrderByColumn[] orderByColumns) {
    // One remote sort column per order-by column, in the same order; an empty array gives an empty
    // sort list.
    RemotableSortColumn[] result = new RemotableSortColumn[orderByColumns.length];
    for (int i = 0; i < orderByColumns.length; i++) {
      OrderByColumn orderByColumn = orderByColumns[i];
      result[i] = new RemotableSortColumn();
      // We only need the 'path' of the underlying sort column, as it represents the 'fullPath'
      // that will be understood by the remote address book.
      result[i].setSortPath(orderByColumn.getSortColumn().getFullPath());
      // direction 0 means ascending
      result[i].setAscending(orderByColumn.getDirection() == 0);
    }
    return result;
  }

  private Contact[] convertQueryResults(Contact[] results) {
    Contact[] convertedResults = new Contact[results.length];
    for (int i = 0; i < results.length; i++) {
      Contact result = results[i];
      // The returned contact is the bundle copy, not the object the remote search produced.
      convertedResults[i] = (Contact) BundleUtil.copyBeanGraphToBundle(result, _bundle);
    }
    // if we copied the ContactSubtype Bean into the EntityBundle, then mark it as not having
    // originally been part of the EntityBundle so the result of this query isn't tainted.
    for (Contact result : convertedResults) {
      if (result.getBundle() == null) {
        _bundle.evict(result.getId());
        _bundle.add(result);
      }
    }
    return convertedResults;
  }

}
