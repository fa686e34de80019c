package gw.plugin.document.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.document.MimeTypeManager;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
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
 * Base implementation for document creation using Gosu templates
 */
public abstract class BaseGosuDocumentProductionImpl extends BaseDocumentProductionImpl {

  public BaseGosuDocumentProductionImpl() {
  }

  /**
   * Creates a document and returns its contents.
   */
  @Override
  public DocumentContentsInfo createDocumentSynchronously(IDocumentTemplateDescriptor templateDescriptor,
                                      Map parameters) {
    // Each call builds its own template host and symbol table, so separate calls share no symbols.
    ITemplateHost aHost = GosuShop.createSimpleTemplateHost();
    ISymbolTable symbolTable = aHost.getSymbolTable();
    IDocumentTemplateSource documentTemplateSource =
        (IDocumentTemplateSource) PLDependencies.getPluginConfig().getPlugin(IDocumentTemplateSource.class.getSimpleName());
    InputStream is = null;
    final String templateId = templateDescriptor.getTemplateId();
    final String mimeType = templateDescriptor.getMimeType();
    try {
      MimeTypeManager mimeTypeManager = PLDependencies.getMimeTypeManager();
      String ext = mimeTypeManager == null ? null : mimeTypeManager.getFileExtension(mimeType);
      // The temp extension comes from the MIME type when a manager and a mapping exist. Otherwise
      // it is ".out".
      TempDeferredOutputStream result = new TempDeferredOutputStream(10000, ext == null ? ".out" : ext);

      // Paired with popScope in finally, which runs even when setup or execution throws.
      symbolTable.pushScope();
      addSymbolsToSymbolTable(symbolTable, templateDescriptor, parameters);

      is = documentTemplateSource.getTemplateAsStream(templateId, templateDescriptor.getLanguage());
      Writer writer = StreamUtil.getOutputStreamWriter(result);
      try ( ProfilerFrame frame = Profiler.push(EXECUTE) ) {
        // RTF output, matched case-insensitively, goes through RTFFilterWriter. Every other MIME
        // type gets the plain writer.
        aHost.executeTemplate(StreamUtil.getInputStreamReader(is),
            "application/rtf".equalsIgnoreCase(mimeType) ? new RTFFilterWriter(writer) : writer,
            true);
      }
      if (templateDescriptor instanceof IDocumentTemplateDescriptorLogging) {
        ((IDocumentTemplateDescriptorLogging) templateDescriptor).logCompiledExpressionInfo();
      }
      // Flush before consumeContents so characters buffered in the writer reach result.
      writer.flush();
      return new DocumentContentsInfo(
          DocumentContentsInfo.ContentResponseType.DOCUMENT_CONTENTS,
          result.consumeContents(),
          mimeType);
    } catch (IOException e) {
      // IOException is reported as a template-stream failure. Every other Throwable is reported as
      // a processing failure below.
      throw new WrapperException("Could not get template stream for template: " + templateId, e);
    } catch (Throwable e) {
      throw new WrapperException("Error processing template: " + templateId, e);
    } finally {
      symbolTable.popScope();
      if (is != null) {
        try {
          is.close();
        } catch (Exception ignore) {}
      }
    }
  }

  /**
   * Queues the creation of a document on the document creation queue.
   * asynchronousCreationSupported can be used to determine if
   * asynchronous creation is supported.
   * @param parameters contains context objects to pass to create document method as symbols
   * @return always null
   */
  @Override
  public String createDocumentAsynchronously(final IDocumentTemplateDescriptor descriptor, final Map parameters) {
    createAynchronousDocumentCreationTask(this, descriptor, parameters, null);
    return null;
  }

  /**
   * Queues the creation of a document on the document creation queue,
   * applying the given field values to the new document.
   * asynchronousCreationSupported can be used to determine if
   * asynchronous creation is supported.
   * @param parameters contains context objects to pass to create document method as symbols
   * @return always null
   */
  @Override
  public String createDocumentAsynchronously(IDocumentTemplateDescriptor descriptor, final Map parameters, final Map fieldValues) {
   // fieldValues are copied onto the new Document before queueing, and unknown field names are
   // skipped.
   createAynchronousDocumentCreationTask(this, descriptor, parameters, fieldValues);
   return null;
  }
}
