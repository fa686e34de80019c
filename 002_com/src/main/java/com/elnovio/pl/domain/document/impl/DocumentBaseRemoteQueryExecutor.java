/*
 * Runs document searches against the document metadata source rather than the database, and serves
 * pages of results to a remote-query caller. getBeans turns the caller's paging and sort columns
 * into a RemotableSearchResultSpec and executes the DocumentMetadataSourceQuery. It then merges
 * the returned documents into the results bundle, so that a result reuses the ID of a matching
 * document already there. getNumResults issues a count-only query; row and ID queries are not
 * supported.
 */
package com.elnovio.pl.domain.document.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.Rekey;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.impl.RemoteQueryExecutor;

import gw.api.database.QueryRow;
import entity.Document;
import entity.DocumentSearchResult;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.plugin.util.RemotableSearchResultSpec;
import gw.plugin.util.RemotableSortColumn;

import java.util.HashMap;
import java.util.Map;

public class DocumentBaseRemoteQueryExecutor implements RemoteQueryExecutor {

  private DocumentMetadataSourceQuery _query;
  /**
   * The bundle that receives every returned document; the documents already in it decide which IDs
   * the results keep.
   */
  private Bundle _bundle;

  public DocumentBaseRemoteQueryExecutor(DocumentMetadataSourceQuery query, Bundle resultsBundle) {
    _query = query;
    _bundle = resultsBundle;
  }

  /**
   * startRow and numResultsToReturn pass straight into the spec, so the metadata source does the
   * paging. The returned array has one entry per summary, in the order the source gives.
   */
  public Bean[] getBeans(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns) {
    RemotableSearchResultSpec searchResultSpec = new RemotableSearchResultSpec();

    searchResultSpec.setStartRow(startRow);
    searchResultSpec.setMaxResults(numResultsToReturn);
    searchResultSpec.setSortColumns(convertSortColumns(orderByColumns));

    DocumentSearchResult searchResult = _query.execute(searchResultSpec);

    return convertQueryResults(searchResult.getSummaries());

  }

  private RemotableSortColumn[] convertSortColumns(OrderByColumn[] orderByColumns) {
    RemotableSortColumn[] result = new RemotableSortColumn[orderByColumns.length];
    for (int i=0; i < orderByColumns.length; i++) {
      OrderByColumn orderByColumn = orderByColumns[i];
      result[i] = new RemotableSortColumn();
      result[i].setSortPath(orderByColumn.getSortColumn().getFullPath());
      // Only direction 0 is read as ascending; any other value sorts descending.
      result[i].setAscending((orderByColumn.getDirection() == 0));
    }
    return result;
  }
     
  private Document[] convertQueryResults(Document[] results) {

    // Creating the array through the Document entity type gives it the entity's runtime array
    // type, with the same length as the summaries.
    Document[] convertedResults = (Document[]) Document.TYPE.get().makeArrayInstance(results.length);
    Map<String, Document> existingDocs = new HashMap<String, Document>();

    // Indexes the bundle's documents by public ID; if two share a public ID, the later one in
    // iteration replaces the earlier one in the map.
    for (Object obj : _bundle.getBeansByRootType(Document.TYPE.get())) {
      Document doc = (Document) obj;
      Document dup = existingDocs.put(doc.getPublicID(), doc);
    }

    // For any returned document, if there's an existing one in the bundle with
    // the same public ID, rekey the returned one to the existing ID rather than adding a new one
    for (int i=0; i!=results.length; i++) {
      // Example: the bundle holds a document with public ID X and key 5, and the result with
      // public ID X carries key 9. The rekey maps 9 onto 5 before the result is added to the
      // bundle.
      Document oldDoc = existingDocs.get(results[i].getPublicID());
      if (oldDoc != null) {
        Key idToKeep = oldDoc.getID();
        Key idToSwap = results[i].getID();
        Rekey rk = new Rekey(idToSwap, idToKeep);
        // Rekeying happens only when the bundle is an EntityBundleImpl, and then only for
        // temporary IDs. With any other bundle, the result is added under its own ID.
        if (_bundle instanceof EntityBundleImpl) {
          EntityBundleImpl ebi = (EntityBundleImpl) _bundle;
          ebi.rekeyTemporaryIdsOnly(new Rekey[] {rk});
        }
      }

      // Search results are held by the metadata source, not the database
      Document doc = _bundle.add(results[i]);
      // Marking the result not persisting keeps a later commit of the bundle from writing it to
      // the database.
      doc.forceMarkNotPersisting();
      convertedResults[i] = doc;
    }

    return convertedResults;
  }

  /**
   * Asks only for the total count, so no documents are returned or added to the bundle.
   */
  public int getNumResults() {
    RemotableSearchResultSpec searchResultSpec = new RemotableSearchResultSpec();
    searchResultSpec.setGetNumResultsOnly(true);
    searchResultSpec.setIncludeTotal(true);

    DocumentSearchResult searchResult = _query.execute(searchResultSpec);

    return searchResult.getTotalResults();
  }

  /**
   * Row and ID retrieval always throw UnsupportedOperationException, so getBeans is the only way
   * to fetch results.
   */
  public QueryRow[] getQueryRows(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns,
                                 QueryColumnBeanPath[] selectColumns) {
    throw new UnsupportedOperationException("Returning query rows not supported by " + getClass().getName());
  }

  public Key[] getIds(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns) {
    throw new UnsupportedOperationException("Returning IDs not supported by " + getClass().getName());
  }

}
