/*
 * Declares the document lookup contract: fetch one document by its link ID, or run a criteria
 * search that yields a query result.
 */
package com.elnovio.pl.domain.document;

import entity.Document;
import entity.DocumentSearchCriteria;

import gw.api.database.IQueryBeanResult;

public interface DocumentFinderBase {
  public Document getDocumentFromDocLinkID(String docLinkID);
  public IQueryBeanResult searchForDocuments(DocumentSearchCriteria search);
}
