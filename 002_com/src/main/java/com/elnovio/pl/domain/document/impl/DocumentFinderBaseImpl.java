/*
 * Base finder for documents that chooses, on every call, between the document metadata source
 * plugin and the database. When the IDocumentMetadataSource plugin is enabled, searches are
 * wrapped in a delegating query processor that pages through the plugin, and single lookups go to
 * the plugin by doc link ID. Otherwise subclasses supply the database search, and documents are
 * loaded by numeric ID. init registers a finder instance with PLDependencies.
 */
package com.elnovio.pl.domain.document.impl;

import com.elnovio.pl.domain.document.DocumentFinderBase;
import com.elnovio.pl.system.database.impl.DelegatingQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.database.IQueryBeanResult;
import gw.api.system.PLLoggerCategory;
import entity.Document;
import entity.DocumentSearchCriteria;
import gw.pl.persistence.core.Key;
import gw.plugin.document.IDocumentMetadataSourceBase;

public abstract class DocumentFinderBaseImpl extends Finder implements DocumentFinderBase {

  /**
   * Registers the given finder with PLDependencies and returns the same instance.
   */
  public static DocumentFinderBase init(DocumentFinderBase impl) {
    PLDependencies.setDocumentFinder(impl);
    return impl;
  }

  public IQueryBeanResult searchForDocuments(DocumentSearchCriteria criteria) {
    PluginConfig pluginConfig = PLDependencies.getPluginConfig();

    IQueryBeanResult res = null;
    // The plugin is checked on each call, so enabling or disabling it changes the path that later
    // searches take. Results from the plugin path are added to the criteria's bundle.
    if (pluginConfig.isPluginEnabled("IDocumentMetadataSource")) {
      DocumentMetadataSourceQuery pluginQuery = new DocumentMetadataSourceSearchQuery(criteria);
      DocumentBaseRemoteQueryExecutor remoteQueryExecutor = new DocumentBaseRemoteQueryExecutor(pluginQuery, criteria.getBundle());
      return new DelegatingQueryProcessor<>(remoteQueryExecutor, Document.TYPE.get());
    }

    res = performDBSearch(criteria);

    return res;
  }

  /**
   * The database search used when the metadata source plugin is disabled; subclasses decide how
   * the criteria are queried.
   */
  protected abstract IQueryBeanResult performDBSearch(Object criteria);

  public Document getDocumentFromDocLinkID(String docLinkID) {
    Document document = null;

    // With the plugin enabled, the link ID goes to the plugin unchanged. Without it, the ID must
    // parse as a long: "abc" raises IllegalArgumentException, while "42" loads the document with
    // ID 42.
    if (PLDependencies.getPluginConfig().isPluginEnabled("IDocumentMetadataSource")) {
      return getDocumentFromMetadataSource(docLinkID);
    }

    long documentIdValue;
    try {
      documentIdValue = Long.parseLong(docLinkID);
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException(
              PLDisplayKeys.Java_Object_InvalidValue.localize(docLinkID, "docLinkID", e.getMessage()), e);
    }

    document = loadDocument(documentIdValue);

    return document;
  }

  private Document getDocumentFromMetadataSource(String docLinkID){
    IDocumentMetadataSourceBase idms;
    idms = (IDocumentMetadataSourceBase) PLDependencies.getPluginConfig().getPlugin("IDocumentMetadataSource");
    try {
      Document document = idms.retrieveDocument(docLinkID);
      // Marking the document not persisting keeps a commit of its bundle from inserting it into
      // the database.
      document.forceMarkNotPersisting(); // mark not persisting!
      return document;
    } catch (Exception e) {
      PLLoggerCategory.DOCUMENT.error("Could not retrieve document " + docLinkID, e);
      throw new UserDisplayableException(PLDisplayKeys.Java_Document_NotFound.localize(docLinkID, e.getLocalizedMessage()), e);
    }
  }

  private Document loadDocument(long documentId) {
    Key id = new Key(Document.TYPE.get(), documentId);
    Document document = (Document) PLDependencies.getCommonDependencies().getEntitySource().loadBean(id);

    // A retired document is reported as missing by returning null.
    return document.isRetired() ? null : document;
  }
}
