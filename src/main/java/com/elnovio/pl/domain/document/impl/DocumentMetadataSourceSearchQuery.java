/*
 * Runs a document search against the configured IDocumentMetadataSource plugin. The constructor
 * takes the caller's criteria through BundleUtil.copyBeanGraphToBundle into a new
 * EntityBundleImpl. When the current user's security types are limited, it also adds one
 * DocumentSecurityTypeSearchWrapper with no type and one for each permitted type. execute then
 * passes those criteria and the caller's result spec to the plugin. Any failure in that call is
 * logged and turned into a UserDisplayableException. Each returned summary is marked as retrieved
 * from the metadata source before the result is returned.
 */
package com.elnovio.pl.domain.document.impl;

import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.Document;
import entity.DocumentSearchCriteria;
import entity.DocumentSearchResult;
import entity.DocumentSecurityTypeSearchWrapper;

import gw.pl.persistence.core.Bundle;
import gw.plugin.document.IDocumentMetadataSourceBase;
import gw.plugin.util.RemotableSearchResultSpec;

import java.util.List;

import typekey.DocumentSecurityType;

public class DocumentMetadataSourceSearchQuery implements DocumentMetadataSourceQuery
{
  /**
   * Holds the object returned by copyBeanGraphToBundle, and every later change is made on it,
   * including the security-type wrappers.
   */
  private DocumentSearchCriteria _searchCriteria;

  public DocumentMetadataSourceSearchQuery( DocumentSearchCriteria searchCriteria )
  {
    Bundle bundle = new EntityBundleImpl();
    _searchCriteria = BundleUtil.copyBeanGraphToBundle( searchCriteria, bundle );

    if ( PLLoggerCategory.DOCUMENT_ADAPTER_PLUGIN.isDebugEnabled() )
    {
      PLLoggerCategory.DOCUMENT_ADAPTER_PLUGIN.debug( "DocumentMetadataSourceSearchQuery() " +
                'b' + "undle=" + bundle.getClass().getSimpleName() + '@' + bundle.hashCode() + "\n" +
                "docBeans=" + DocumentImpl.dumpDocBeansInBundle( bundle ) );
    }

    // A null list means the user may see every security type, so no wrappers are added. The list
    // comes from DocumentsUtilBase through the criteria's internal methods.
    List<DocumentSecurityType> searchTypes = InternalMethods.asDocumentSearchCriteriaInternal( _searchCriteria ).getLegalDocumentSecurityTypesForCurrentUser();
    if ( searchTypes != null )
    {
      // The first wrapper has a null security type and stands for documents without one, the same
      // case addSecurityRestrictions lets through. Example: permitted types A and B give three
      // wrappers (null, A and B), while an empty list gives only the null one.
      DocumentSecurityTypeSearchWrapper typeSearchWrapper = new DocumentSecurityTypeSearchWrapper( _searchCriteria.getBundle() );
      typeSearchWrapper.setDocumentSecurityType( null );
      _searchCriteria.addToDocumentSecurityTypes( typeSearchWrapper );
      for ( DocumentSecurityType type : searchTypes )
      {
        typeSearchWrapper = new DocumentSecurityTypeSearchWrapper( _searchCriteria.getBundle() );
        typeSearchWrapper.setDocumentSecurityType( type );
        _searchCriteria.addToDocumentSecurityTypes( typeSearchWrapper );
      }
    }
  }

  public DocumentSearchResult execute( RemotableSearchResultSpec searchResultSpec )
  {
    // The plugin is looked up on each call, so whatever is configured as IDocumentMetadataSource
    // at that moment does the search.
    IDocumentMetadataSourceBase dms = (IDocumentMetadataSourceBase) PLDependencies.getPluginConfig().getPlugin("IDocumentMetadataSource");

    DocumentSearchResult documentSearchResult;

    try
    {
      documentSearchResult = dms.searchDocuments(_searchCriteria, searchResultSpec);

      if ( PLLoggerCategory.DOCUMENT_ADAPTER_PLUGIN.isDebugEnabled() )
      {
        PLLoggerCategory.DOCUMENT_ADAPTER_PLUGIN.debug( "DocumentMetadataSourceSearchQuery() " + "\n" +
          "searchCriteria-b" + "undle=" + _searchCriteria.getBundle().getClass().getSimpleName() + '@' + _searchCriteria.getBundle().hashCode() + "\n" +
          "searchCriteria-docBeans=" + DocumentImpl.dumpDocBeansInBundle( _searchCriteria.getBundle() ) + "\n" +
          "result-b" + "undle=" + documentSearchResult.getBundle().getClass().getSimpleName() + '@' + documentSearchResult.getBundle().hashCode() + "\n" +
          "search-docBeans=" + DocumentImpl.dumpDocBeansInBundle( documentSearchResult.getBundle() ) );
      }
    }
    catch ( Throwable e )
    {
      // Because Throwable is caught, errors as well as exceptions from the plugin reach the user
      // only as the generic search-failed message. The details, with the criteria and the spec, go
      // to the warning log.
      PLLoggerCategory.DOCUMENT_ADAPTER_PLUGIN.warn( "Exception on searchDocuments(searchCriteria, searchResultSpec) where searchCriteria=\"" + _searchCriteria + "\" and searchResultSpec=\"" + searchResultSpec + "\"", e );
      throw new UserDisplayableException( new DisplayKey( "Java.Document.Search.Failed" ) );
    }

    // Each summary is flagged through its internal methods as coming from the metadata source
    // before the result leaves this method.
    Document[] documents = documentSearchResult.getSummaries();
    for ( int i = 0; i < documents.length; i++ )
    {
      Document documentBase = documentSearchResult.getSummaries()[i];
      InternalMethods.asDocumentInternal(documentBase).setRetrievedFromIDMS();
    }
    return documentSearchResult;
  }
}
