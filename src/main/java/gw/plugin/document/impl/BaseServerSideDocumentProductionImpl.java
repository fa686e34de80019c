/*
 * Builds server-side documents from a template descriptor and its parameters. The synchronous path
 * pushes a scope on the compiled Gosu class symbol table, adds the parameters as symbols,
 * evaluates the template's form field values and passes the names and values to the subclass's
 * performDocumentCreation. Asynchronous requests are passed to
 * createAynchronousDocumentCreationTask along with this producer, and the caller gets null instead
 * of a URI. In the synchronous path any Exception is logged and rethrown as a
 * UserDisplayableException, and the pushed scope is popped in every case once the table was
 * obtained.
 */
package gw.plugin.document.impl;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.document.DocumentContentsInfo;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.TypeSystem;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateDescriptorLogging;

import java.util.Map;

/**
 * Base class for server-side document production, such as BaseServerSidePDFDocumentProductionImpl.
 */
public abstract class BaseServerSideDocumentProductionImpl extends BaseDocumentProductionImpl
{

  /**
   * Creates an asynchronous document creation task for the request; always returns null.
   */
  @Override
  public String createDocumentAsynchronously( @SuppressWarnings("rawtypes") final IDocumentTemplateDescriptor templateDescriptor,
      @SuppressWarnings("rawtypes") final Map parameters ) {
    createAynchronousDocumentCreationTask( this, templateDescriptor, parameters, null );
    return null;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public String createDocumentAsynchronously( @SuppressWarnings("rawtypes") final IDocumentTemplateDescriptor templateDescriptor,
      @SuppressWarnings("rawtypes") final Map parameters, final Map fieldValues ) {
    // The field values are passed through unchanged; the two-argument overload passes null in
    // their place.
    createAynchronousDocumentCreationTask( this, templateDescriptor, parameters, fieldValues );
    return null;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public DocumentContentsInfo createDocumentSynchronously( final IDocumentTemplateDescriptor templateDescriptor, final Map parameters ) {
    ISymbolTable symbolTable = null;
    try {
      symbolTable = TypeSystem.getCompiledGosuClassSymbolTable();
      // The scope holds this template's symbols for this call only, and the finally block pops it
      // so they do not stay on the table afterwards.
      symbolTable.pushScope();
      addSymbolsToSymbolTable( symbolTable, templateDescriptor, parameters );

      final String[] formFieldNames = templateDescriptor.getFormFieldNames();
      final String[] formFieldValues = getFormFieldValues( symbolTable, templateDescriptor, formFieldNames );
      final DocumentContentsInfo dci = performDocumentCreation( templateDescriptor, formFieldNames, formFieldValues );
      
      // Logging runs only after creation succeeded and only for descriptors that implement the
      // logging interface.
      if( templateDescriptor instanceof IDocumentTemplateDescriptorLogging ) {
        ((IDocumentTemplateDescriptorLogging)templateDescriptor).logCompiledExpressionInfo();
      }
      return dci;
    }
    catch( final Exception e ) {
      PLLoggerCategory.PLUGIN.error( "A document could not be created based on template: " +
          templateDescriptor.getName( null ), e );
      throw new UserDisplayableException( new DisplayKey( "Java.Document.Creation.Exception" ), e );
    }
    finally {
      if( symbolTable != null ) {
        symbolTable.popScope();
      }
    }
  }

  /**
   * Called inside the pushed symbol scope, after all form field values have been evaluated.
   */
  @SuppressWarnings("rawtypes")
  protected abstract DocumentContentsInfo
    performDocumentCreation( IDocumentTemplateDescriptor templateDescriptor, String[] formFieldNames, String[] formFieldValues );
}
