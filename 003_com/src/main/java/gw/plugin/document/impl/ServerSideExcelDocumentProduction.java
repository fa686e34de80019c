package gw.plugin.document.impl;

import com.aspose.cells.License;
import com.aspose.cells.Range;
import com.aspose.cells.Workbook;
import com.google.common.io.Closeables;
import com.elnovio.pl.config.PLConfigResourceKeys;

import gw.api.locale.DisplayKey;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.system.PLLoggerCategory;
import gw.api.util.DisplayableException;
import gw.document.DocumentContentsInfo;
import gw.document.DocumentsUtilBase;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.FileUtil;
import gw.plugin.Plugins;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Server-side Excel document production: fills the named ranges of an Excel template with the field values.
 */
public class ServerSideExcelDocumentProduction extends BaseDocumentProductionImpl
{
  /**
   * The license is read and applied each time an instance is built. Any read or license failure
   * propagates, so construction fails. The decoded bytes overwrite the buffer read from the file.
   */
  public ServerSideExcelDocumentProduction() throws Exception {
    // licensing of Excel documents
    final License license = new License();
    
    // the stored license is XOR-obfuscated; applying the same transform again restores it
    final byte[] content = Files.readAllBytes(PLConfigResourceKeys.SS_EXCEL_LICENSE.getFile().toPath());
    final byte[] decrypted = ServerSideMicrosoftLicenseTool.encrypt(content);
    final InputStream dis = new ByteArrayInputStream(decrypted);
    
    license.setLicense(dis);
    PLLoggerCategory.DOCUMENT.debug("License accepted");
  }
  
  /**
   * The document is fully created before this returns. The result is the temp file's ASCII-encoded
   * file URI, not a task identifier.
   */
  @Override
  public String createDocumentAsynchronously(IDocumentTemplateDescriptor templateDescriptor, Map parameters, Map fieldValues) {
    // Need to get into a list to keep the same order from the map
    String[] headers = templateDescriptor.getFormFieldNames();
    // A header missing from fieldValues leaves null in its slot, and that null is still written to
    // the matching range.
    List<Object> values = new ArrayList<Object>();
    for(String header : headers) {
      values.add(fieldValues.get(header));
    }
    
    // now create the document in a temp file
    File tempFile = createDocument(templateDescriptor, parameters, headers, values);    
    
    // return the uri
    return tempFile.toURI().toASCIIString();
  }
  
  /**
   * Passing null values makes createDocument evaluate every field from the template.
   */
  @Override
  public String createDocumentAsynchronously(IDocumentTemplateDescriptor templateDescriptor, Map parameters) {     
    String[] headers = templateDescriptor.getFormFieldNames();

    // now create the document in a temp file
    File tempFile = createDocument(templateDescriptor, parameters, headers, null);    
    
    // return the uri
    return tempFile.toURI().toASCIIString();
  }
  
  @Override
  public DocumentContentsInfo createDocumentSynchronously(IDocumentTemplateDescriptor templateDescriptor, Map parameters) {     
    String[] headers = templateDescriptor.getFormFieldNames();

    final File tempFile;
    try {
      // now create the document in a temp file
      tempFile = createDocument(templateDescriptor, parameters, headers, null);    
      // The stream stays open on the temp file, so the caller must close it. The MIME type comes
      // from the template.
      return new DocumentContentsInfo(DocumentContentsInfo.ContentResponseType.DOCUMENT_CONTENTS,
          new FileInputStream(tempFile),
          templateDescriptor.getMimeType());
    } catch (DisplayableException e) {
      // DisplayableException passes through unchanged, so a message such as a missing range
      // reaches the user. Anything else is logged at info and wrapped.
      throw e;
    } catch (Throwable e) {
      PLLoggerCategory.DOCUMENT.info("AsposeCellDocumentProduction failed on " + templateDescriptor.getTemplateId(), e);
      throw new DisplayableException(DisplayKey.get("Java.Document.Creation.Exception"), e);
    }
  }

  private File createDocument(IDocumentTemplateDescriptor templateDescriptor, Map<?, ?> parameters, String[] headers, List<Object> values)
  {
    // Get info about the source template
    String docName = templateDescriptor.getTemplateId();
    String docMimeType = templateDescriptor.getMimeType();
    // The extension comes from the template MIME type and is used for the temp file name, which
    // starts with the template id and "-".
    String docExtension = DocumentsUtilBase.getFileExtensionForMimeType(docMimeType);

    // Declared outside the try so the finally closes the template stream on success and on
    // failure. closeQuietly accepts null when the failure happens before the stream is opened.
    InputStream is = null;

    try {
      File file;
      // Get the template source
      IDocumentTemplateSource dts = Plugins.get(IDocumentTemplateSource.class);

      // Evaluate the field values when none were given
      if (values == null) {
        values = getValues(templateDescriptor, parameters);
      }

      if (PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
        PLLoggerCategory.DOCUMENT.debug(("BaseAposeCellDocumentProduction will create " + docName) +
            "\n\tHeaders: " + Arrays.asList(headers) +
            "\n\tValues:" + values);
      }
      
      try ( ProfilerFrame fDocCreate = Profiler.push( EXECUTE ) ) {

        is = dts.getTemplateAsStream(templateDescriptor.getTemplateId(), templateDescriptor.getLocale());
        Workbook wb = new Workbook(is);

        // for each value, find a named range in the template that matches, and set it to the value
        for (int i = 0; i != headers.length; i++) {
          String header = headers[i];
          Object value = values.get(i);
          Range range = wb.getWorksheets().getRangeByName(header);
          // Every header must name a range in the workbook. The first missing one aborts creation
          // before any file is saved.
          if (range == null) {
            throw new DisplayableException("On " + docName + " range '" + header + "' not found");
          }
          range.setValue(value);
        }

        // create new file in temp directory.

        File tempFile = FileUtil.createDeletableTempFile(docName + "-", docExtension);
        wb.save(tempFile.getAbsolutePath());
        if (PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
          PLLoggerCategory.DOCUMENT.debug("BaseAposeCellDocumentProduction Created " + tempFile);
        }

        file = tempFile;
      }
      return file;
    } catch (DisplayableException e) {
      throw e;
    } catch (Throwable e) {
      PLLoggerCategory.DOCUMENT.info("AsposeCellDocumentProduction failed on " + docName, e);
      throw new DisplayableException(DisplayKey.get("Java.Document.Creation.Exception"), e);
    } finally {
      Closeables.closeQuietly(is);
    }
  }

  /**
   * @return a list of values, in order of the form field names of the template.  The field names give the names of the named ranges that will be looked up in the workbook and the corresponding values will be written into them
   */
  protected List<Object> getValues(IDocumentTemplateDescriptor templateDescriptor, Map<?, ?> parameters)
  {
    // Values are strings in form-field order, evaluated in a pushed scope that is always popped.
    // Checked failures are wrapped in RuntimeException, which createDocument reports as a
    // displayable creation error.
    try ( ProfilerFrame fValues = Profiler.push( VALUES ) ) {
      ISymbolTable symbolTable = null;

      List<Object> rtn = new ArrayList<Object>();
      try {
        symbolTable = TypeSystem.getCompiledGosuClassSymbolTable();
        symbolTable.pushScope();
        addSymbolsToSymbolTable(symbolTable, templateDescriptor, parameters);

        // maps the parameters to the merge fields in the template
        for (String fieldName : templateDescriptor.getFormFieldNames()) {
          String value = getFieldValue(symbolTable, templateDescriptor, fieldName);
          rtn.add(value);
        }
      } catch (Throwable e) {
        if (e instanceof RuntimeException) {
          throw (RuntimeException) e;
        }
        throw new RuntimeException(e);
      } finally {
        if (symbolTable != null) {
          symbolTable.popScope();
        }
      }
      return rtn;
    }
  }
}
