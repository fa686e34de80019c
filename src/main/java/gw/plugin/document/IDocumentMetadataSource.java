package gw.plugin.document;

import entity.Document;
import entity.DocumentSearchCriteria;
import entity.DocumentSearchResult;
import entity.KeyableBean;

import gw.document.documentdto.Documents;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.plugin.util.RemotableSearchResultSpec;

import java.rmi.RemoteException;

/**
 * This object is implemented by any plugin designed to be the
 * IDocumentMetadataSource
 */
@PublishInGosu
public interface IDocumentMetadataSource extends IDocumentMetadataSourceBase {

  /**
   * Creates a link between the document and the entity. isDocumentLinkedToEntity checks that link
   * and unlinkDocumentFromEntity removes it.
   */
  public void linkDocumentToEntity(KeyableBean bean, Document doc);

  /**
   * This method is used to to retrieve DocumentMetadataSource information
   * for documents linked to the entity
   * for the passed document parameter.
   *
   * @return DocumentSearchResults
   */
  public DocumentSearchResult getDocumentsLinkedToEntity(KeyableBean bean);

  /**
   * This method is used to to retrieve list of entity urls that associated to the document
   * for the passed document parameter.
   *
   * @param entityType - The type of entity we are querying links against
   * @return the linked entity urls
   */
  public String[] getLinkedEntities(Document doc, IEntityType entityType);

  /**
   * Checks for a link made by linkDocumentToEntity for this exact bean and document pair.
   */
  public boolean isDocumentLinkedToEntity(KeyableBean bean, Document doc);

  /**
   * Deletes the link for the specified entity and document to each other
   */
  public void unlinkDocumentFromEntity(KeyableBean bean, Document doc);

  /**
   * This method is used to to retrieve document information for the
   * passed criteria as document DTOs.
   */
  public Documents searchDTODocuments(DocumentSearchCriteria searchCriteria, RemotableSearchResultSpec resultSpec) throws RemoteException;
}
