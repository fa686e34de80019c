package gw.plugin.document.impl;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.document.DocumentContentsInfo;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.TypeSystem;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateDescriptorLogging;

import java.util.Map;

/**
 * This is the abstract base class that should be extended by any IDocumentProduction plugin implementation
 * into which Gosu can be integrated. This implementation makes use of the server side to render the document.
 * This is different than the BaseGosuDocumentProductionImpl, which renders the template itself.
 */
public abstract class BaseServerSideDocumentProductionImpl extends BaseDocumentProductionImpl {

  /**
   * Method to subclass and implement:
   *
   * Template rendering happens on the server side, performed by this method. It is expected
   * that the extending plugin implementation will include any activities required to perform
   * the render and return the result.
   *
   * @param templateDescriptor The descriptor of the template to use
   * @param formFieldNames Array of names of the form fields that are to be populated
   * @param formFieldValues Array of values of the form fields that are to be populated. This
   *    is an array of Strings, representing the String value of the field. This method performs
   *    any conversion on the values that is necessary. The order of this array is treated as
   *    being in parallel with that of formFieldNames.
   *
   */
  protected abstract DocumentContentsInfo performDocumentCreation(IDocumentTemplateDescriptor templateDescriptor, String [] formFieldNames, String [] formFieldValues);

  /**
   * Implementation of the IDocumentProduction plugin interface. Evaluates the form field values
   * and passes them to performDocumentCreation.
   */
  @Override
  public DocumentContentsInfo createDocumentSynchronously(IDocumentTemplateDescriptor templateDescriptor,
                                                 Map parameters) {
    // Stays null if obtaining the table fails, so the finally block pops only a scope that was
    // pushed.
    ISymbolTable symbolTable = null;
    try {
      symbolTable = TypeSystem.getCompiledGosuClassSymbolTable();
      // The descriptor's symbols live in a fresh scope until the finally block pops it after
      // rendering.
      symbolTable.pushScope();
      addSymbolsToSymbolTable(symbolTable, templateDescriptor, parameters);

      String[] formFieldNames = templateDescriptor.getFormFieldNames();
      // Values are evaluated in the same order as the names, and performDocumentCreation treats
      // the two arrays as parallel.
      String[] formFieldValues = getFormFieldValues(symbolTable, templateDescriptor, formFieldNames);

      DocumentContentsInfo dci = performDocumentCreation(templateDescriptor, formFieldNames, formFieldValues);
      // Expression info is logged only after creation succeeds.
      if (templateDescriptor instanceof IDocumentTemplateDescriptorLogging) {
        ((IDocumentTemplateDescriptorLogging) templateDescriptor).logCompiledExpressionInfo();
      }
      return dci;
    } catch (Exception e) {
      // Every Exception is logged with the template name and rethrown as a
      // UserDisplayableException with a fixed display key, keeping the original as the cause;
      // Errors pass through unlogged.
      PLLoggerCategory.PLUGIN.error("A document could not be created based on template: " + templateDescriptor.getName(null), e);
      throw new UserDisplayableException(PLDisplayKeys.Java_Document_Creation_Exception, e);
    } finally {
      if (symbolTable != null) {
        symbolTable.popScope();
      }
    }
  }


  /**
   * Implementation of the IDocumentProduction plugin interface. This creates an asynchronous
   * document creation task.
   *
   * @param templateDescriptor - The template to process
   * @param parameters - The gosu parameters
   *
   * @return always null
   */
  @Override
  public String createDocumentAsynchronously(IDocumentTemplateDescriptor templateDescriptor, Map parameters) {
    // The task is not tracked, so this always returns null.
    createAynchronousDocumentCreationTask(this, templateDescriptor, parameters, null);
    return null;
  }

  /**
   * Implementation of the IDocumentProduction plugin interface. This creates an asynchronous
   * document creation task.
   *
   * @param templateDescriptor The template to process
   * @param parameters The gosu parameters
   * @param formFieldValuesEnhancer A Map of form fields and their values passed on to the task.
   *
   * @return always null
   */
  @Override
  public String createDocumentAsynchronously(IDocumentTemplateDescriptor templateDescriptor,
                                             Map parameters, Map formFieldValuesEnhancer) {
    createAynchronousDocumentCreationTask(this, templateDescriptor, parameters, formFieldValuesEnhancer);
    return null;
  }


}
