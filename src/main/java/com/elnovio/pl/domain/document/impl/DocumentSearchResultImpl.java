/*
 * Backs a DocumentSearchResult by holding its summary Documents in an NPArrayStore. Every read and
 * write reaches that store through the owner's bundle.
 */
package com.elnovio.pl.domain.document.impl;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.entity.proxy.NPArrayStore;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Document;
import entity.DocumentSearchResult;

import gw.pl.persistence.core.Bean;

public class DocumentSearchResultImpl extends AbstractVersionableBeanProxy implements DocumentSearchResultInternalMethods
{
  public DocumentSearchResultImpl( DocumentSearchResult owner )
  {
    super( owner );
  }

  protected DocumentSearchResult getOwner()
  {
    return (DocumentSearchResult) super.getOwner();
  }

  public Document[] getSummaries()
  {
    // Passes the owner's bundle to the store on each access, so get, set and add all work against
    // the result's current bundle.
    return (Document[]) _summaries.getBeans( getOwner().getBundle() );
  }

  public void setSummaries( Document[] summaries )
  {
    _summaries.setBeans( getOwner().getBundle(), summaries );
  }

  public void addToSummaries( Document summary )
  {
    _summaries.addToBeans( getOwner().getBundle(), summary );
  }

  public void copyInstanceVariables( Bean source )
  {
    super.copyInstanceVariables( source );
    // Takes the source's store object itself, so after this call both beans share one summaries
    // store.
    _summaries = InternalMethods.asDocumentSearchResultInternal((DocumentSearchResult)source).getSummariesStore();
  }

  /**
   * Starts with an empty Document array made through the entity type.
   */
  private NPArrayStore _summaries = new NPArrayStore( (Document[]) Document.TYPE.get().makeArrayInstance( 0 ) );

  public NPArrayStore getSummariesStore()
  {
    return _summaries;
  }

}
