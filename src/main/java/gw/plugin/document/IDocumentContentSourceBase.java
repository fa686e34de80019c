package gw.plugin.document;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.Document;

import gw.document.DocumentContentsInfo;
import gw.lang.PublishInGosu;

import java.io.InputStream;

/**
 * Stores and serves document content keyed by the Document entity. No method declares a checked
 * exception, so failures show up as false returns or unchecked exceptions. Callers should check
 * the boolean results of add, update and remove.
 */
@PublishInGosu
public interface IDocumentContentSourceBase extends InternalPlugin {
  /**
   * Returns true or false if the plugin is Enabled for Inbound traffic.
   *
   * @return true or false
   */
  public boolean isInboundAvailable();

  /**
   * Returns true or false if the plugin is Enabled for Outbound traffic
   *
   * @return true or false
   */
  public boolean isOutboundAvailable();

  /**
   * Adds the content from the specified input stream to the given document
   */
  public boolean addDocument(InputStream content, Document document);

  /**
   * This method is used to to determine if the content source has a document for
   * the passed document parameter using the default implementation.
   * This method should <b>ONLY</b> be used to determine if there is a document
   * associated with the passed result, it should use a very light weight means
   * of checking for the existance of a document.
   *
   * @return true if content exists for the specified document
   */
  public boolean isDocument(Document document);

  /**
   * Return the contents info for the associated document, if retriable than the forcedRefresh = true
   * will assume retrieving the information from the location indicted in the location property and
   * if forceRefresh = fale, will assume returning a cached result
   */
  public DocumentContentsInfo getDocumentContentsInfo(Document document, boolean forceRefresh);

  /**
   * Returns the document locatation as provided by the outside document system when the PluginMode = Return URL
   */
  public DocumentContentsInfo getDocumentContentsInfoForExternalUse(Document document);


  /**
   * Updates the document content using specified input stream and return true if the update is successful
   */
  public boolean updateDocument(Document document, InputStream newContent);

  /**
   * Deletes the associated document returns true if the removal is successful
   */
  public boolean removeDocument(Document document);
}
