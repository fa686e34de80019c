package gw.plugin.document;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.Document;

import gw.document.DocumentContentsInfo;
import gw.lang.PublishInGosu;

import java.util.Map;

/**
 * An interface for document production using templates and application data.
 */
@PublishInGosu
//Document Production Plugin Interface
public interface IDocumentProduction extends InternalPlugin {

  /**
   * Returns true if this plugin supports synchronous document creation for the given template.
   *
   * @param idt The information about the document template.
   *
   * @return True if this plugin supports synchronous document creation for the template.
   */
  public boolean synchronousCreationSupported(IDocumentTemplateDescriptor idt);

  /**
   * Returns true if this plugin supports asynchronous document creation for the given template.
   *
   * @param idt The information about the document template.
   * 
   * @return True if this plugin supports asynchronous document creation for the template.
   */
  public boolean asynchronousCreationSupported(IDocumentTemplateDescriptor idt);

  /**
   * If this plugin supports synchronous document creation for the template, then this method is responsible for
   * producing the document and returning its contents.
   *
   * @param idt The information about the document template.
   * @param dataModel A map of values to use in the template.  These
   * could include single items like a claim number or lists of items
   * such as payments or transactions.
   *
   * @return The document contents or null if unsuccessful.
   */
  public DocumentContentsInfo createDocumentSynchronously(IDocumentTemplateDescriptor idt, java.util.Map dataModel);

  /**
   * If this plugin supports asynchronous document creation for the template, then this method is responsible for
   * producing the document.
   *
   * @param idt The information about the document template.
   * @param dataModel A map of values to use in the template.  These
   * could include single items like a claim number or lists of items
   * such as payments or transactions.
   *
   * @return The asynchronous operation id for callback.
   */
  public String createDocumentAsynchronously(IDocumentTemplateDescriptor idt, java.util.Map dataModel);

  /**
   * If this plugin supports asynchronous document creation for the template, then this method is responsible for
   * producing the document.
   *
   * @param idt The information about the document template.
   * @param dataModel A map of values to use in the template.  These
   * could include single items like a claim number or lists of items
   * such as payments or transactions.
   * @param metaDataMap A map of metadata to go with the document.
   *
   * @return The asynchronous operation id for callback.
   */
  public String createDocumentAsynchronously(IDocumentTemplateDescriptor idt, java.util.Map dataModel, java.util.Map metaDataMap);

  /**
   * Synchronous creation that also receives the Document the contents are produced for. Like the
   * two-argument form, it should only be called when synchronousCreationSupported returns true for
   * idt. Per the existing contract, it returns null when production fails, so callers must handle
   * a null result.
   */
  public DocumentContentsInfo createDocumentSynchronously(IDocumentTemplateDescriptor idt, java.util.Map dataModel, Document doc);
  
}
