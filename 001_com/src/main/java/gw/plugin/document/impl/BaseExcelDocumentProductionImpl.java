/*
 * Supplies the spreadsheet variant of the mail-merge producer. It picks which bundled merge script
 * is appended to the generated JavaScript and reports the MIME type of the resulting document. It
 * also refuses the asynchronous overload that takes field values, as the base class already
 * refuses the two-argument one.
 */
package gw.plugin.document.impl;

import gw.document.DocumentsUtilBase;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.util.Map;

public abstract class BaseExcelDocumentProductionImpl extends BaseMailMergeDocumentProductionImpl
{
  private static final String EXCELMERGE_SCRIPT = "/com/elnovio/pl/domain/document/scripts/ExcelMerge.js";
  private static final String EXCELMERGEANDCLOSE_SCRIPT = "/com/elnovio/pl/domain/document/scripts/ExcelMergeAndClose.js";

  /**
   * The choice is made on each call, so a change to the assistant setting takes effect on the next
   * document produced.
   */
  protected String getMergeScriptResource()
  {
    // Use ExcelMergeAndClose.js when Document Assistant is enabled, ExcelMerge.js otherwise
    return DocumentsUtilBase.isDocumentAssistantEnabled() ? EXCELMERGEANDCLOSE_SCRIPT : EXCELMERGE_SCRIPT;
  }
  
  protected String getCreatedDocumentMimeType()
  {
    return "application/vnd.ms-excel";
  }
  
  /**
   * Asynchronous document creation is not supported for Excel-based mailmerge documents.
   * 
   */
  public String createDocumentAsynchronously( IDocumentTemplateDescriptor templateDescriptor, Map parameters, Map fieldValues )
  {
    throw new UnsupportedOperationException( "Asynchronous client-side MailMerge-based generation is not supported!" );
  }

}
