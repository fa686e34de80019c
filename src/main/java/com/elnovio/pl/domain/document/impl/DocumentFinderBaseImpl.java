package com.elnovio.pl.domain.document.impl;

import com.elnovio.pl.domain.document.DocumentFinderBase;
import com.elnovio.pl.system.database.impl.DelegatingQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.Document;
import entity.DocumentSearchCriteria;

import gw.api.database.IQueryBeanResult;
import gw.api.locale.DisplayKey;
import gw.api.system.PLLoggerCategory;
import gw.pl.persistence.core.Key;
import gw.plugin.document.IDocumentMetadataSourceBase;

/**
 * Routes document lookups to the IDocumentMetadataSource plugin when it is enabled. Otherwise it
 * uses the database search that subclasses provide.
 */
public abstract class DocumentFinderBaseImpl extends Finder implements DocumentFinderBase
{
  /**
   * Registers the finder with PLDependencies and returns the same instance so the call can be
   * assigned.
   */
  public static DocumentFinderBase init(final DocumentFinderBase impl)
  {
    PLDependencies.setDocumentFinder(impl);
    return impl;
  }

  /**
   * Searches for all documents that satisfy the search criteria. Uses the document
   * metadata source plugin when it is enabled, otherwise searches the DB.
   *
   * @return the query result of matching documents
   */
  @Override
  public IQueryBeanResult searchForDocuments(final DocumentSearchCriteria criteria)
  {
    IQueryBeanResult res = null;
    
    final PluginConfig pluginConfig = PLDependencies.getPluginConfig();
    if ( pluginConfig.isPluginEnabled("IDocumentMetadataSource")) {
      // Pending documents are searched in the DB; everything else goes to the plugin
      if (criteria.isPending() == null || !criteria.isPending()) {
        final DocumentMetadataSourceQuery pluginQuery = new DocumentMetadataSourceSearchQuery(criteria);
        final DocumentBaseRemoteQueryExecutor remoteQueryExecutor = new DocumentBaseRemoteQueryExecutor(pluginQuery, criteria.getBundle());
        // Results from the plugin are added to the criteria's bundle by the executor.
        return new DelegatingQueryProcessor<Document>(remoteQueryExecutor, Document.TYPE.get());
      } else {
        res = performDBSearch(criteria);
      }
    } else {
      res = performDBSearch(criteria);
    }
    
    return res;
  }

  protected abstract IQueryBeanResult performDBSearch(Object o);
  
   /**
   * Returns a single document given a document link ID
   */
  @Override
  public Document getDocumentFromDocLinkID(final String docLinkID)
  {
    Document document = null;
    if(PLDependencies.getPluginConfig().isPluginEnabled("IDocumentMetadataSource"))
    {
      document = getDocumentFromMetadataSource(docLinkID);
    }
    else
    {
      // Without the plugin, a doc link ID must be a numeric document ID, e.g. "42" loads the
      // Document with ID 42. Non-numeric input becomes an IllegalArgumentException.
      long documentIdValue;
      try {
        documentIdValue = Long.parseLong(docLinkID);
      } catch (NumberFormatException e1) {
        throw new IllegalArgumentException(DisplayKey.get("Java.Object.InvalidValue", docLinkID, "docLinkID", e1.getMessage()), e1);
      }
      document = loadDocument(documentIdValue);
    }
    return document;
  }

  /**
   * Get the document from the plugin.
   */
  private Document getDocumentFromMetadataSource(final String docLinkID)
  {
    IDocumentMetadataSourceBase idms = (IDocumentMetadataSourceBase)
      PLDependencies.getPluginConfig().getPlugin("IDocumentMetadataSource");
    // Any failure here is logged and rethrown as a UserDisplayableException.
    try {
      final Document document = idms.retrieveDocument(docLinkID);
      InternalMethods.asDocumentInternal(document).setRetrievedFromIDMS();
      return document;
    }
    catch (Exception e) {
      PLLoggerCategory.DOCUMENT.error("Could not retrieve document " + docLinkID, e);
      throw new UserDisplayableException(DisplayKey.get("Java.Document.NotFound", docLinkID, e.getLocalizedMessage()), e);
    }
  }

  /**
   * Returns a document from the DB, given the document ID.
   *
   * @param documentId the document's ID number
   * @return Document the document corresponding to the id, or null if it is retired.
   */
  private Document loadDocument(final long documentId)
  {
    Key id = new Key(Document.TYPE.get(), documentId);
    Document document = (Document) PLDependencies.getCommonDependencies().getEntitySource().loadBean(id);
    // Retired documents are reported as not found by returning null.
    return document.isRetired() ? null : document;
  }
}
