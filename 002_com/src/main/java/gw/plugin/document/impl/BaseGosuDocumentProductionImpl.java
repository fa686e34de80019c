package gw.plugin.document.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.document.MimeTypeManager;

import gw.api.util.RTFFilterWriter;
import gw.api.util.TempDeferredOutputStream;
import gw.api.util.WrapperException;
import gw.document.DocumentContentsInfo;
import gw.lang.GosuShop;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.template.ITemplateHost;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateDescriptorLogging;
import gw.plugin.document.IDocumentTemplateSource;
import gw.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Map;

/**
 * This is the abstract base class that should be extended by any IDocumentProduction plugin implementation
 * into which Gosu can be integrated. This implementation uses the embedded and synchronous approach.
 * DocumentTemplate descriptors are rendered by the same JVM in which this plugin implementation is running.
 */
public abstract class BaseGosuDocumentProductionImpl extends BaseDocumentProductionImpl {

  /**
   * Implementation of the IDocumentProduction plugin interface. Renders the template with Gosu
   * in this JVM and returns the produced contents.
   */
  @Override
  public DocumentContentsInfo createDocumentSynchronously(IDocumentTemplateDescriptor templateDescriptor,
                                                 Map parameters) {

    // Each call builds its own template host, so the symbol table and its scopes belong to this
    // call only.
    ITemplateHost templateHost = GosuShop.createSimpleTemplateHost();
    ISymbolTable symbolTable = templateHost.getSymbolTable();

    IDocumentTemplateSource documentTemplateSource =
      (IDocumentTemplateSource) PLDependencies.getPluginConfig().getPlugin("IDocumentTemplateSource");

    // Declared outside the try so the finally block can close it; it stays null if anything fails
    // before the template stream is fetched.
    InputStream is = null;

    String templateId = templateDescriptor.getTemplateId();
    String mimeType = templateDescriptor.getMimeType();

    try {

      MimeTypeManager mimeTypeManager = PLDependencies.getMimeTypeManager();
      String ext = (mimeTypeManager == null) ? null : mimeTypeManager.getFileExtension(mimeType);

      // The file suffix comes from the MIME type's extension and falls back to ".out" when there
      // is no MimeTypeManager or it knows no extension for the type.
      TempDeferredOutputStream result = new TempDeferredOutputStream(10000,
        ext == null
          ? ".out"
          : ext);
      // The descriptor's symbols go into a fresh scope; the finally block pops it on every exit
      // path.
      symbolTable.pushScope();

      addSymbolsToSymbolTable(symbolTable, templateDescriptor, parameters);

      is = documentTemplateSource.getTemplateAsStream(templateId, templateDescriptor.getLanguage());

      Writer writer = StreamUtil.getOutputStreamWriter(result);

      // RTF output goes through an RTF filtering writer
      templateHost.executeTemplate(StreamUtil.getInputStreamReader(is),
        "application/rtf".equalsIgnoreCase(mimeType) ? new RTFFilterWriter(writer) : writer,
        true);

      if (templateDescriptor instanceof IDocumentTemplateDescriptorLogging) {
        ((IDocumentTemplateDescriptorLogging) templateDescriptor).logCompiledExpressionInfo();
      }

      // Flushing must come before consumeContents, or text still held in the writer would be
      // missing from the returned document.
      writer.flush();
      
      return new DocumentContentsInfo(DocumentContentsInfo.DOCUMENT_CONTENTS, result.consumeContents(), mimeType);
    } catch (IOException e) {
      // Every failure, checked or not, leaves as a WrapperException that names the template id.
      throw new WrapperException("Could not get template stream for template: " + templateId, e);
    } catch (Throwable e) {
      throw new WrapperException("Error processing template: " + templateId, e);
    } finally {
      symbolTable.popScope();
      if (is != null) {
        // A failure to close is swallowed so it cannot replace the returned result or the
        // exception already being thrown.
        try {
          is.close();
        } catch (Exception e) {
          //ignore
        }
      }
    }
  }


  /**
   * Implementation of the IDocumentProduction plugin interface. This metho will create
   * an asynchronous task which will process the template with the requested symbol values
   *
   * @param templateDescriptor - The template to process
   * @param parameters - The gosu parameters
   *
   * @return return ID, not supported by embedded Gosu template creation, will always return null
   */
  @Override
  public String createDocumentAsynchronously(IDocumentTemplateDescriptor templateDescriptor, Map parameters) {
    // The task is not tracked here, so callers always get null and have no handle to the work.
    createAynchronousDocumentCreationTask(this, templateDescriptor, parameters, null);
    return null;
  }

  /**
   * Implementation of the IDocumentProduction plugin interface. This metho will create
   * an asynchronous task which will process the template with the requested symbol values
   *
   * @param templateDescriptor - The template to process
   * @param parameters - The gosu parameters
   * @param formFieldValuesEnhancer A Map of form fields and their values passed on to the task.
   *
   * @return return ID, not supported by embedded Gosu template creation, will always return null
   */
  @Override
  public String createDocumentAsynchronously(IDocumentTemplateDescriptor templateDescriptor,
                                             Map parameters, Map formFieldValuesEnhancer) {
    createAynchronousDocumentCreationTask(this, templateDescriptor, parameters, formFieldValuesEnhancer);
    return null;
  }

}
