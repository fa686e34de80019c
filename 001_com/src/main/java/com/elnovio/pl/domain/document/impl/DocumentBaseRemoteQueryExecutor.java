/*
 * Adapts a DocumentMetadataSourceQuery to the RemoteQueryExecutor interface, so that documents
 * held by the document metadata source plugin can be paged through like a database query. getBeans
 * turns the requested row range and sort columns into a RemotableSearchResultSpec, runs the query,
 * and merges the returned documents into the results bundle. When the bundle is an
 * EntityBundleImpl, a returned document whose public ID matches one already in the bundle is
 * re-keyed to that document's ID before it is added. getNumResults runs a count-only query, and
 * fetching query rows or IDs is not supported.
 */
package com.elnovio.pl.domain.document.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.domain.document.DocumentSearchResultBase;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.Rekey;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.impl.RemoteQueryExecutor;

import gw.api.database.QueryRow;
import gw.plugin.util.RemotableSearchResultSpec;
import gw.plugin.util.RemotableSortColumn;

import java.util.HashMap;
import java.util.Map;

public class DocumentBaseRemoteQueryExecutor implements RemoteQueryExecutor {

    private DocumentMetadataSourceQuery _query;
    // Bundle that the returned documents are added to.
    private EntityBundle _bundle;

    public DocumentBaseRemoteQueryExecutor(DocumentMetadataSourceQuery query, EntityBundle resultsBundle) {
        _query = query;
        _bundle = resultsBundle;
    }

    /**
     * startRow and numResultsToReturn go into the spec unchanged, so paging is done by the
     * metadata source, not here.
     */
    public Bean[] getBeans(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns) {
        RemotableSearchResultSpec searchResultSpec = new RemotableSearchResultSpec();
        searchResultSpec.setStartRow(startRow);
        searchResultSpec.setMaxResults(numResultsToReturn);
        searchResultSpec.setSortColumns(convertSortColumns(orderByColumns));

        DocumentSearchResultBase searchResult = _query.execute(searchResultSpec);

        return convertQueryResults(searchResult.getSummaries());
    }

    /**
     * A direction of 0 becomes ascending and any other value becomes descending; each sort path is
     * the column's full bean path.
     */
    private RemotableSortColumn[] convertSortColumns(OrderByColumn[] orderByColumns) {
        RemotableSortColumn[] result = new RemotableSortColumn[orderByColumns.length];

        for (int i = 0; i < orderByColumns.length; i++) {
            OrderByColumn orderByColumn = orderByColumns[i];
            result[i] = new RemotableSortColumn();
            result[i].setSortPath(orderByColumn.getSortColumn().getFullPath());
            result[i].setAscending(orderByColumn.getDirection() == 0);
        }

        return result;
    }

    private DocumentBase[] convertQueryResults(DocumentBase[] results) {
        DocumentBase[] convertedResults = new DocumentBase[results.length];
        // Indexes the documents already in the bundle by public ID; if two share a public ID, the
        // later one seen replaces the earlier one in the map.
        Map<String, DocumentBase> existingDocs = new HashMap<String, DocumentBase>();
        for (Object obj : _bundle.getBeansByRootType(DocumentBase.TYPE.get())) {
            DocumentBase doc = (DocumentBase) obj;

            // Keep track of the documents already in the bundle, by public ID.
            DocumentBase dup = existingDocs.put(doc.getPublicID(), doc);
        }

        for (int i = 0; i != results.length; i++) {
            DocumentBase oldDoc = existingDocs.get(results[i].getPublicID());

            // Example: the bundle holds public ID "x" under key K1 and the plugin returns "x"
            // under K2; a Rekey from K2 to K1 is applied so the result takes the existing
            // document's ID.
            if (oldDoc != null) {
                // A document with the same public ID is already in the bundle; re-key the result
                // to the existing document's ID.

                // We keep two ID keys in hand for the existing entity and the entity from the plugin.
                Key idToKeep = oldDoc.getID();
                Key idToSwap = results[i].getID();

                // The idToKeep is assigned to the entity from the plugin.
                Rekey rk = new Rekey(idToSwap, idToKeep);

                // The re-key only happens for an EntityBundleImpl, and that method name limits it
                // to temporary IDs; other bundle types add the result with its own ID.
                if (_bundle instanceof EntityBundleImpl) {
                    EntityBundleImpl ebi = (EntityBundleImpl) _bundle;
                    ebi.rekeyTemporaryIdsOnly(new Rekey[]{rk});
                }
            }

            // The array keeps what _bundle.add returns, and each document is marked as not needing
            // persistence because it came from the metadata source.
            DocumentBase doc = _bundle.add(results[i]);
            doc.setPersistenceRequired(false);
            convertedResults[i] = doc;
        }

        return convertedResults;
    }

    /**
     * Asks only for the total count, so no documents are converted or added to the bundle.
     */
    public int getNumResults() {
        RemotableSearchResultSpec searchResultSpec = new RemotableSearchResultSpec();
        searchResultSpec.setGetNumResultsOnly(true);
        searchResultSpec.setIncludeTotal(true);

        DocumentSearchResultBase searchResult = _query.execute(searchResultSpec);

        return searchResult.getTotalResults();
    }

    /**
     * Only whole document beans can be returned; selecting single columns or only IDs always
     * throws.
     */
    public QueryRow[] getQueryRows(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns, QueryColumnBeanPath[] selectColumns) {
        throw new UnsupportedOperationException("Returning query rows not supported by " + this.getClass().getName());
    }

    public Key[] getIds(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns) {
        throw new UnsupportedOperationException("Returning IDs not supported by " + this.getClass().getName());
    }
}
