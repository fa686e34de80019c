/*
 * Builds Word documents on the server by loading a template with Aspose.Words, mail-merging one
 * value per form field into it and saving the result to a temp file. The two asynchronous entry
 * points return that file's URI, and the synchronous one returns a stream over it wrapped in
 * DocumentContentsInfo. Field values come either from the caller's map, ordered by the template's
 * form field names, or from getValues, which evaluates each field in a symbol table scope filled
 * by addSymbolsToSymbolTable. The constructor registers the library license, and failures are
 * logged and rethrown as DisplayableException.
 */
package gw.plugin.document.impl;

import com.aspose.words.Document;
import com.aspose.words.License;
import com.aspose.words.LoadOptions;
import com.google.common.io.Closeables;
import com.google.gdata.util.common.base.StringUtil;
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

public class ServerSideWordDocumentProduction extends BaseDocumentProductionImpl {
  /**
   * Reads the file named by SS_WORD_LICENSE, passes its bytes through
   * ServerSideMicrosoftLicenseTool.encrypt and hands the result to License; any read or license
   * error propagates, so the plugin cannot be constructed without a usable license file.
   */
  public ServerSideWordDocumentProduction() throws Exception {
    License license = new License();
    byte[] content = Files.readAllBytes(PLConfigResourceKeys.SS_WORD_LICENSE.getFile().toPath());
    byte[] decrypted = ServerSideMicrosoftLicenseTool.encrypt(content);
    InputStream dis = new ByteArrayInputStream(decrypted);
    license.setLicense(dis);
    PLLoggerCategory.DOCUMENT.debug("License accepted");
  }

  @Override
  public String createDocumentAsynchronously( IDocumentTemplateDescriptor templateDescriptor, Map parameters, Map fieldValues ) {
    // Values are gathered in header order so that values[i] matches headers[i] in the mail merge;
    // a header absent from fieldValues yields a null entry, not an error.
    String[] headers = templateDescriptor.getFormFieldNames();
    List<Object> values = new ArrayList<Object>();
    for ( String header : headers ) {
      values.add( fieldValues.get( header ) );
    }
    File tempFile = createDocument(templateDescriptor, parameters, headers, values);
    // Returns the temp file as an ASCII file URI rather than its contents.
    return tempFile.toURI().toASCIIString();
  }

  @Override
  public String createDocumentAsynchronously( IDocumentTemplateDescriptor templateDescriptor, Map parameters ) {
    String[] headers = templateDescriptor.getFormFieldNames();
    // Passing null values makes createDocument compute them itself through getValues.
    File tempFile = createDocument(templateDescriptor, parameters, headers, null);
    return tempFile.toURI().toASCIIString();
  }


  @Override
  public DocumentContentsInfo createDocumentSynchronously(IDocumentTemplateDescriptor templateDescriptor, Map parameters) {
    String[] headers = templateDescriptor.getFormFieldNames();
    try {
      File tempFile = createDocument(templateDescriptor, parameters, headers, null);
      return new DocumentContentsInfo( DocumentContentsInfo.ContentResponseType.DOCUMENT_CONTENTS,
              new FileInputStream(tempFile),
              templateDescriptor.getMimeType());
    } catch ( DisplayableException e1 ) {
      throw e1;
    } catch ( Throwable e1 ) {
      PLLoggerCategory.DOCUMENT.info( "AsposeWordDocumentProduction failed on " + templateDescriptor.getTemplateId(), e1 );
      throw new DisplayableException( DisplayKey.get( "Java.Document.Creation.Exception" ), e1 );
    }
  }

  private File createDocument(IDocumentTemplateDescriptor templateDescriptor, Map<?, ?> parameters, String[] headers, List<Object> values) {
    String docName = templateDescriptor.getTemplateId();
    String docMimeType = templateDescriptor.getMimeType();
    String docExtension = DocumentsUtilBase.getFileExtensionForMimeType( docMimeType );

    // Example: templateId "letter.docx" with extension ".docx" becomes "letter", so the temp file
    // name starts with "letter-" and does not repeat the extension.
    if ( docExtension != null && docName.endsWith( docExtension ) ) {
      docName = docName.substring( 0, docName.length() - docExtension.length() );
    }

    // Declared outside the try so the finally block can close the template stream whether loading,
    // merging or saving fails; it may still be null there.
    InputStream is = null;
    try {
      try ( ProfilerFrame profilerFrame = Profiler.push( EXECUTE ) ) {
        IDocumentTemplateSource dts = Plugins.get( IDocumentTemplateSource.class );
        is = dts.getTemplateAsStream(templateDescriptor.getTemplateId(), templateDescriptor.getLocale());
        String password = templateDescriptor.getPassword();
        // A null or empty password opens the template with default options.
        LoadOptions opts = (StringUtil.isEmpty(password)) ? new LoadOptions() : new LoadOptions(password);
        // The word libraries ignore the value of INCLUDEPICTURE fields by default. This override flips that switch.
        opts.setPreserveIncludePictureField(true);

        Document doc = new Document(is, opts);
        final String mailmergetypes = (String) templateDescriptor.getMetadataPropertyValue("mailmergetype");
        // Templates marked as catalogs get the catalog main document type
        if ("catalog".equals(mailmergetypes)) {
          doc.getMailMergeSettings().setMainDocumentType(8);
        }

        // Values supplied by the caller are used as given; only when none are passed are the field
        // expressions evaluated, after the template has loaded.
        if (values == null) {
          values = getValues(templateDescriptor, parameters);
        }

        if (PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
          PLLoggerCategory.DOCUMENT.debug("AsposeWordDocumentProduction will create " + docName + docExtension
                  + "\n\tHeaders: " +
                  Arrays.asList(headers) + "\n\tValues:" + values
          );
        }
        // The merge pairs headers and values by position, so both must have the same length and
        // order.
        doc.getMailMerge().execute(headers, values.toArray());

        File tempFile = FileUtil.createDeletableTempFile(docName + "-", docExtension);
        doc.save(tempFile.getAbsolutePath());
        if (PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
          PLLoggerCategory.DOCUMENT.debug("AsposeWordDocumentProduction Created " + tempFile);
        }
        return tempFile;
      }
    } catch (Throwable e1) {
      PLLoggerCategory.DOCUMENT.info("AsposeWordDocumentProduction failed on " + docName, e1);
      throw new DisplayableException(DisplayKey.get("Java.Document.Creation.Exception"), e1);
    } finally {
      Closeables.closeQuietly(is);
    }
  }

  /**
   * Opens a scope, binds the parameters via addSymbolsToSymbolTable, then calls getFieldValue once
   * per form field, so the returned list has one String per field, in the order of
   * getFormFieldNames.
   */
  protected List<Object> getValues(IDocumentTemplateDescriptor templateDescriptor, Map<?, ?> parameters ) {
    try ( ProfilerFrame profilerFrame = Profiler.push( VALUES ) ) {
      ISymbolTable symbolTable = null;
      List<Object> rtn = new ArrayList<Object>();
      try {
        symbolTable = TypeSystem.getCompiledGosuClassSymbolTable();
        symbolTable.pushScope();
        addSymbolsToSymbolTable( symbolTable, templateDescriptor, parameters );
        for ( String fieldName : templateDescriptor.getFormFieldNames() ) {
          String value = getFieldValue( symbolTable, templateDescriptor, fieldName );
          rtn.add( value );
        }
        return rtn;
      } catch ( Throwable e ) {
        // Checked throwables are wrapped in RuntimeException; createDocument then converts
        // whatever escapes into a DisplayableException.
        if(e instanceof RuntimeException) {
          throw e;
        } else {
          throw new RuntimeException(e);
        }
      } finally {
        // Pops the scope opened above so the symbols bound for this template do not outlive the
        // call.
        if ( symbolTable != null ) {
          symbolTable.popScope();
        }
      }
    }
  }
}
