/*
 * Produces PDFs for client-side mail merge. Instead of a filled PDF, it writes an FDF data file
 * with one string value per template form field, and picks the script that performs the merge.
 * createTempFDF evaluates each field's expression against the given symbol table through the
 * inherited getFieldValue. writeMergeFileToStream saves that FDF into the output stream.
 * Asynchronous creation is always refused.
 */
package gw.plugin.document.impl;

import com.adobe.fdf.FDFDoc;
import com.adobe.fdf.exceptions.FDFBadParameterException;
import com.adobe.fdf.exceptions.FDFCantInsertFieldException;
import com.adobe.fdf.exceptions.FDFEmbeddedFDFsException;
import com.adobe.fdf.exceptions.FDFIncompatibleFDFException;
import com.elnovio.commons.util.ExposedByteArrayOutputStream;

import gw.document.DocumentsUtilBase;
import gw.lang.parser.ISymbolTable;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.io.IOException;
import java.util.Map;

public class BaseClientSidePDFDocumentProductionImpl extends BaseMailMergeDocumentProductionImpl {

  private static final String ACROBAT_MERGE_SCRIPT = "/com/elnovio/pl/domain/document/scripts/AcrobatMerge.js";
  private static final String ACROBAT_MERGEANDWAIT_SCRIPT = "/com/elnovio/pl/domain/document/scripts/AcrobatMergeAndWait.js";

  @Override
  protected String getMergeScriptResource() {
    // AcrobatMergeAndWait.js requires Document Assistant.
    if (DocumentsUtilBase.isDocumentAssistantEnabled()) {
      return ACROBAT_MERGEANDWAIT_SCRIPT;
    } else {
      return ACROBAT_MERGE_SCRIPT;
    }
  }

  @Override
  protected String getCreatedDocumentMimeType() {
    return "application/pdf";
  }

  protected void writeMergeFileToStream(
      ExposedByteArrayOutputStream writer,
      IDocumentTemplateDescriptor templateDescriptor,
      ISymbolTable symbolTable)
      throws IOException {
    try {
      FDFDoc outputFDF = createTempFDF(templateDescriptor, symbolTable);
      // Saves straight into the caller's stream; nothing is buffered separately here.
      outputFDF.Save(writer);
    } catch (Exception e) {
      // Checked FDF exceptions and I/O failures both come out as an unchecked exception, even
      // though IOException is declared.
      throw new RuntimeException(e);
    }
  }

  protected FDFDoc createTempFDF(IDocumentTemplateDescriptor templateDescriptor, ISymbolTable symbolTable)
      throws FDFBadParameterException, FDFEmbeddedFDFsException, FDFCantInsertFieldException, FDFIncompatibleFDFException {
    FDFDoc outputFDF = new FDFDoc();

    final String[] fieldNames = templateDescriptor.getFormFieldNames();

    // Values follow the order of getFormFieldNames. Each one is already a string, with a null
    // result written as "".
    for (int i = 0; i < fieldNames.length; i++) {
      final String fieldName = fieldNames[i];
      final String strValue = getFieldValue(symbolTable, templateDescriptor, fieldName);
      outputFDF.SetValue(fieldName, strValue);
    }
    // Every FDF gets the same fixed literal as its file reference, whatever the template.
    outputFDF.SetFile("_TeMpFiLe_");
    return outputFDF;
  }


  public String createDocumentAsynchronously(
      IDocumentTemplateDescriptor templateDescriptor,
      Map parameters,
      Map fieldValues) {
    // Always throws, so this production must be called synchronously.
    throw new UnsupportedOperationException("Asynchronous client-side PDF generation is not supported!");
  }
}
