/*
 * Adapts a document metadata source query to the paged remote query interface, so search pages
 * come from that query rather than the database. Each getBeans call builds a result spec from the
 * start row, page size and sort columns, runs the query, and merges the returned documents into
 * the results bundle given at construction. A returned document whose public ID matches a bean
 * already in that bundle is re-keyed to it before being added, and each added document is flagged
 * as retrieved from IDMS. getNumResults runs a count-only query; row and ID fetching are
 * unsupported.
 */
package com.elnovio.pl.domain.document.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.impl.RemoteQueryExecutor;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Document;
import entity.DocumentSearchResult;
import entity.KeyableBean;
import entity.User;

import gw.api.database.QueryRow;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.plugin.util.RemotableSearchResultSpec;
import gw.plugin.util.RemotableSortColumn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentBaseRemoteQueryExecutor implements RemoteQueryExecutor
{

  /**
   * Query run once per page and once per count request; shared by all calls on this executor.
   */
  private DocumentMetadataSourceQuery _query;
  /**
   * Bundle that receives every returned document; documents already in it from earlier pages
   * decide which results get re-keyed.
   */
  private Bundle _bundle;

  public DocumentBaseRemoteQueryExecutor(DocumentMetadataSourceQuery query, Bundle resultsBundle)
  {
    _query = query;
    _bundle = resultsBundle;
  }

  /**
   * Runs the metadata source query for the requested page and adds the results to the bundle.
   */
  @Override
  public Bean[] getBeans(final int startRow, final int numResultsToReturn, final OrderByColumn[] orderByColumns)
  {
    // Example: startRow 20 with numResultsToReturn 10 asks the query for at most 10 documents
    // starting at row 20, sorted by the converted columns.
    final RemotableSearchResultSpec searchResultSpec = new RemotableSearchResultSpec();
    searchResultSpec.setStartRow(startRow);
    searchResultSpec.setMaxResults(numResultsToReturn);
    searchResultSpec.setSortColumns(convertSortColumns(orderByColumns));

    // Runs the query on every call; nothing is cached between pages.
    final DocumentSearchResult searchResult = _query.execute(searchResultSpec);

    // Returns the bundle copies of the documents, not the raw query results.
    return convertQueryResults(searchResult.getSummaries());
  }

  private RemotableSortColumn[] convertSortColumns(final OrderByColumn[] orderByColumns)
  {
    // Output keeps the input order and length, so the first sort column stays primary; an empty
    // input gives an empty sort list. Each entry sorts on the column's full path.
    final RemotableSortColumn[] result = new RemotableSortColumn[orderByColumns.length];
    for (int i=0; i<orderByColumns.length; i++)
    {
      final OrderByColumn orderByColumn = orderByColumns[i];
      result[i] = new RemotableSortColumn();
      result[i].setSortPath(orderByColumn.getSortColumn().getFullPath());
      // Direction 0 means ascending
      result[i].setAscending(orderByColumn.getDirection() == 0);
    }
    return result;
  }

  private Document[] convertQueryResults(final Document[] results)
  {
    // Built through the type system with the same length as results, so slot i holds the bundle
    // copy of result i.
    final Document[] convertedResults = (Document[]) Document.TYPE.get().makeArrayInstance(results.length);

    // First, find any existing Beans in the bundle, keyed by public ID
    final Map<String, Document> existingDocs = new HashMap<String, Document>();
    // Indexes every Document-rooted bean already in the bundle by public ID; if two share an ID,
    // the later one holds the map slot.
    for (Object obj : _bundle.getBeansByRootType(Document.TYPE.get())) {
      final Document doc = (Document) obj;
      Document dup = existingDocs.put(doc.getPublicID(), doc);
    }
    
    if (results.length > 0){
      for (int i=0; i != results.length; i++)
      {
        // Matching is by public ID only: a result that matches a bean added by an earlier page or
        // other code is re-keyed first, while an unmatched result is added as new.
        final Document oldDoc = existingDocs.get(results[i].getPublicID());
        if (oldDoc != null){
          // Re-key the result to match the pre-existing in-bundle bean
          BundleUtil.rekey(oldDoc, results[i]);
        }
        // Add the current bean (new or just re-keyed existing)
        Document doc = _bundle.add(results[i]);
        // Mark the document as retrieved from the metadata source
        InternalMethods.asDocumentInternal(doc).setRetrievedFromIDMS();
        // Store the current bean for the convenience of the caller
        convertedResults[i] = doc;
      }
    }
    // For an empty result the loop is skipped and this array has length zero.
    return convertedResults;
  }

  /**
   * Compares two beans over the given properties, looking only at link properties; links to User
   * are skipped, and any other link whose values differ returns false. Non-link properties never
   * affect the outcome.
   */
  private boolean beanIsTheSame(final KeyableBean bean, final KeyableBean inBundleBean, final List<? extends IPropertyInfo> properties)
  {
    for (IPropertyInfo prop : properties) {
      if (prop instanceof ILinkPropertyInfo) {
        ILinkPropertyInfo linkProp = (ILinkPropertyInfo) prop;
        if (linkProp.getFeatureType_Entity() == User.TYPE) {
          // Links to Users are not compared
          continue;
        }
        Object lhs = prop.getAccessor().getValue(bean);
        Object rhs = prop.getAccessor().getValue(inBundleBean);
        if (!(rhs.equals(lhs))) {
          return false;
        }
      }
    }
    return true;
  }


  @Override
  public int getNumResults()
  {
    final RemotableSearchResultSpec searchResultSpec = new RemotableSearchResultSpec();
    // Sets both the count-only and include-total flags; the answer is read from the result's
    // total, not from its summaries.
    searchResultSpec.setGetNumResultsOnly(true);
    searchResultSpec.setIncludeTotal(true);

    final DocumentSearchResult searchResult = _query.execute(searchResultSpec);

    return searchResult.getTotalResults();
  }

  /**
   * Only whole beans are served; callers asking for column rows or keys get an
   * UnsupportedOperationException naming this class.
   */
  @Override
  public QueryRow[] getQueryRows(final int startRow, final int numResultsToReturn, final OrderByColumn[] orderByColumns, final QueryColumnBeanPath[] selectColumnPaths)
  {
    throw new UnsupportedOperationException("Returning query rows not supported by " + this.getClass().getName());
  }

  @Override
  public Key[] getIds(final int startRow, final int numResultsToReturn, final OrderByColumn[] orderByColumns)
  {
    throw new UnsupportedOperationException("Returning IDs not supported by " + this.getClass().getName());
  }
}
