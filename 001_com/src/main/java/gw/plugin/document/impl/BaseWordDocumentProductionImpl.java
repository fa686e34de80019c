/*
 * Supplies the word-processor variant of the mail-merge producer. It selects which bundled merge
 * script is appended to the generated JavaScript and reports the MIME type of the produced
 * document. It also rejects the asynchronous overload taking field values, as the base class
 * already rejects the two-argument form.
 */
package gw.plugin.document.impl;

import gw.document.DocumentsUtilBase;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.util.Map;

public abstract class BaseWordDocumentProductionImpl extends BaseMailMergeDocumentProductionImpl
{
  private static final String WORDMERGE_SCRIPT = "/com/elnovio/pl/domain/document/scripts/MailMerge.js";
  private static final String WORDMERGEANDCLOSE_SCRIPT = "/com/elnovio/pl/domain/document/scripts/MailMergeAndClose.js";

  /**
   * Evaluated on each call, so the selected script follows the current setting.
   */
  protected String getMergeScriptResource()
  {
    // Use MailMergeAndClose.js when Document Assistant is enabled, MailMerge.js otherwise
    return DocumentsUtilBase.isDocumentAssistantEnabled() ? WORDMERGEANDCLOSE_SCRIPT : WORDMERGE_SCRIPT;
  }
  
  protected String getCreatedDocumentMimeType()
  {
    return "application/msword";
  }
  
  /**
   * Asynchronous document creation is not supported for Word-based mailmerge documents.
   * 
   */
  public String createDocumentAsynchronously( IDocumentTemplateDescriptor templateDescriptor, Map parameters, Map fieldValues )
  {
    throw new UnsupportedOperationException( "Asynchronous client-side MailMerge-based generation is not supported!" );
  }

}
