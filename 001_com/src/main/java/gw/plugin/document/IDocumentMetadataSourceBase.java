/*
 * Declares a plugin contract for document metadata: two availability flags, a search that takes
 * criteria plus a RemotableSearchResultSpec, and retrieve, save and remove operations on
 * DocumentBase records, all four of which may throw RemoteException.
 */
package gw.plugin.document;

import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.domain.document.DocumentSearchCriteriaBase;
import com.elnovio.pl.domain.document.DocumentSearchResultBase;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.plugin.util.RemotableSearchResultSpec;

import java.rmi.RemoteException;

@PublishInGosu
public interface IDocumentMetadataSourceBase extends InternalPlugin
{
  @Scriptable
  public boolean isInboundAvailable();

  @Scriptable
  public boolean isOutboundAvailable();

  @Scriptable
  public DocumentSearchResultBase searchDocuments(DocumentSearchCriteriaBase documentSearchCriteria,
      RemotableSearchResultSpec resultSpec) throws RemoteException;

  @Scriptable
  public DocumentBase retrieveDocument(String s) throws RemoteException;

  @Scriptable
  public void saveDocument(DocumentBase document) throws RemoteException;

  /**
   * Unlike removeDocument in the content source contract, this one returns void and may throw
   * RemoteException instead of returning a boolean.
   */
  @Scriptable
  public void removeDocument(DocumentBase document) throws RemoteException;
}
