/*
 * Routes document searches and lookups either to the document metadata source plugin or to the
 * database, depending on whether "IDocumentMetadataSource" is enabled in the plugin config. init
 * registers the concrete finder with PLDependencies. With the plugin, a search returns a
 * DelegatingQueryProcessor over a DocumentBaseRemoteQueryExecutor that adds results to the
 * criteria's bundle; without it, the subclass's performDBSearch does the search. A lookup by doc
 * link ID either asks the plugin or reads the ID as an integer database key.
 */
package com.elnovio.pl.domain.document.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.domain.document.DocumentFinderBase;
import com.elnovio.pl.domain.document.DocumentSearchCriteriaBase;
import com.elnovio.pl.system.database.impl.DelegatingQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.query.Finder;

import gw.api.database.IQueryBeanResult;
import gw.plugin.document.IDocumentMetadataSourceBase;

public abstract class DocumentFinderBaseImpl extends Finder implements DocumentFinderBase {

  /**
   * Returns the same finder so the caller can keep using it after registration.
   */
  public static DocumentFinderBase init( DocumentFinderBase impl ) {
    PLDependencies.setDocumentFinder( impl );
    return impl;
  }

  /**
   * If the metadata source plugin is enabled, search through it.
   * Otherwise, search the database.
   *
   * @param criteria the search criteria
   * @return the query result
   */
  public IQueryBeanResult searchForDocuments( DocumentSearchCriteriaBase criteria ) {

    PluginConfig pluginConfig = PLDependencies.getPluginConfig();
    IQueryBeanResult res = null;

    if( pluginConfig.isPluginEnabled( "IDocumentMetadataSource" )) {
      DocumentMetadataSourceQuery pluginQuery = new DocumentMetadataSourceSearchQuery(criteria);
      final DocumentBaseRemoteQueryExecutor remoteQueryExecutor = new DocumentBaseRemoteQueryExecutor( pluginQuery, criteria.getBundle() );
      return new DelegatingQueryProcessor( remoteQueryExecutor, DocumentBase.TYPE.get() );
    }
    else {
      res = performDBSearch( criteria );
    }

    return res;
  }

  /**
   * Searches the database for documents; implemented by the subclass.
   *
   * @param criteria current search criteria
   * @return The result set returned by the query.
   */
  protected abstract IQueryBeanResult performDBSearch( Object criteria );


  /**
   * Returns null when the plugin lookup fails or the ID is not an integer: "42" loads the document
   * with key 42, while "12a" gives null.
   */
  public DocumentBase getDocumentFromDocLinkID( String docLinkIDParam ) {

    DocumentBase document = null;

    PluginConfig pluginConfig = PLDependencies.getPluginConfig();
    if( pluginConfig.isPluginEnabled( "IDocumentMetadataSource" ) ) {
      return getDocumentFromMetadataSource( docLinkIDParam );
    }
    else {
      int documentIdValue;
      try {
        documentIdValue = Integer.parseInt( docLinkIDParam );
      } catch( NumberFormatException e ) {
        return null;
      }
      document = loadDocument( documentIdValue );
    }

    return document;
  }

  private DocumentBase getDocumentFromMetadataSource( String docLinkIDParam ) {
    IDocumentMetadataSourceBase idms = (IDocumentMetadataSourceBase)
        PLDependencies.getPluginConfig().getPlugin( "IDocumentMetadataSource" );

    try {
      // Any exception from the plugin, and a null document, which fails at setPersistenceRequired,
      // both end in a null return.
      DocumentBase document = idms.retrieveDocument( docLinkIDParam );
      document.setPersistenceRequired( false );  // retrieved from doc source, should not be persisted
      return document;
    } catch(Exception  e) {
      return null;
    }
  }

  /**
   * Builds a Key of the document type from the integer ID and loads the bean through the entity
   * source.
   */
  private DocumentBase loadDocument( int documentId )  {
    Key id = new Key( DocumentBase.TYPE.get(), documentId );
    DocumentBase document = (DocumentBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean( id );

    return document;
  }

}
