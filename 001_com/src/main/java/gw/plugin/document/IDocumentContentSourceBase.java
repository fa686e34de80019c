/*
 * Declares a plugin contract for document content: two availability flags, then add, check, read,
 * update and remove operations keyed by a DocumentBase, with content passed in as an InputStream
 * or returned as a DocumentContentsInfo.
 */
package gw.plugin.document;

import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.document.DocumentContentsInfo;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.io.InputStream;

@PublishInGosu
public interface IDocumentContentSourceBase extends InternalPlugin
{
  @Scriptable
  public boolean isInboundAvailable();

  @Scriptable
  public boolean isOutboundAvailable();

  /**
   * The stream argument comes first here but second in updateDocument, so callers must match the
   * order for each method.
   */
  @Scriptable
  public boolean addDocument(InputStream stream, DocumentBase document);

  @Scriptable
  public boolean isDocument(DocumentBase documentBase);

  @Scriptable
  public DocumentContentsInfo getDocumentContentsInfo(DocumentBase documentBase, boolean includeContents);

  @Scriptable
  public DocumentContentsInfo getDocumentContentsInfoForExternalUse(DocumentBase documentBase);

  @Scriptable
  public boolean updateDocument(DocumentBase document, InputStream newDocumentContent);

  @Scriptable
  public boolean removeDocument(DocumentBase document);
}
