package gw.plugin.document;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.Document;
import entity.DocumentSearchCriteria;
import entity.DocumentSearchResult;

import gw.lang.PublishInGosu;
import gw.plugin.util.RemotableSearchResultSpec;

import java.rmi.RemoteException;

/**
 * This object is implemented by any plugin designed to be the
 * IDocumentMetadataSourceBase
 */
@PublishInGosu
public interface IDocumentMetadataSourceBase extends InternalPlugin {

  /**
   * Returns true or false if the plugin is Enabled for Inbound traffic.
   *
   * @see isOutboundAvailable
   */
  public boolean isInboundAvailable();

  /**
   * Returns true or false if the plugin is Enabled for Outbound traffic.
   *
   * @see isInboundAvailable
   */
  public boolean isOutboundAvailable();

  /**
   * This method is used to to retrieve document information for the
   * passed criteria.
   * See searchDTODocuments
   */
  public DocumentSearchResult searchDocuments(DocumentSearchCriteria searchCriteria, RemotableSearchResultSpec resultSpec) throws RemoteException;


  /**
   * Retrieves a single document.
   *
   * @param id This is the id of the document
   * @return entity document or null if not found
   */
  public Document retrieveDocument(String id) throws RemoteException;

  /**
   * This method is used to save a Document.
   *
   * @param document that needs to be persisted.
   */
  public void saveDocument(Document document) throws RemoteException;

  /**
   * This method is used to delete a Document.
   *
   * @param document that needs to be removed.
   */
  public void removeDocument(Document document) throws RemoteException;
}
