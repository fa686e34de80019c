/*
 * Finder contract: one document by doc-link ID, or query results for search criteria.
 */
package com.elnovio.pl.domain.document;

import gw.api.database.IQueryBeanResult;

public interface DocumentFinderBase
{
  public DocumentBase getDocumentFromDocLinkID(String strDocLinkID);

  public IQueryBeanResult searchForDocuments( DocumentSearchCriteriaBase criteria );
}
