/*
 * Produces a document by running a Gosu template on the server. Each call creates a fresh template
 * host, adds the request's symbols in a pushed scope, and executes the template text from the
 * configured template source into a string. The output is returned as document contents with the
 * descriptor's MIME type. The asynchronous overloads only queue a creation task that calls back
 * into this object, and they return null instead of an identifier.
 */
package gw.plugin.document.impl;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.document.DocumentContentsInfo;
import gw.lang.GosuShop;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.template.ITemplateHost;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;
import gw.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Map;

public abstract class BaseGosuDocumentProductionImpl extends BaseDocumentProductionImpl
{

  /**
   * @see IDocumentProduction#createDocumentSynchronously
   */
  public DocumentContentsInfo createDocumentSynchronously( IDocumentTemplateDescriptor templateDescriptor, Map parameters )
  {
    ITemplateHost templateHost = GosuShop.createSimpleTemplateHost();
    ISymbolTable symbolTable = templateHost.getSymbolTable();
    IDocumentTemplateSource documentTemplateSource = (IDocumentTemplateSource)PLDependencies.getPluginConfig().getPlugin( "IDocumentTemplateSource" );

    StringWriter resultsStr = new StringWriter();

    InputStream is = null;
    try
    {
      // The scope is pushed before symbols are added, so popScope in the finally block discards
      // them even when loading or execution fails.
      symbolTable.pushScope();

      addSymbolsToSymbolTable( symbolTable, templateDescriptor, parameters );

      is = documentTemplateSource.getTemplateAsStream( templateDescriptor.getTemplateId(), templateDescriptor.getLocale() );

      templateHost.executeTemplate( StreamUtil.getInputStreamReader( is ), resultsStr, true );
    }
    catch (IOException e)
    {
      // Only I/O failures are wrapped here; runtime exceptions from the template propagate
      // unchanged, after the scope is popped and the stream closed.
      throw new RuntimeException( "Could not get template stream for template: " + templateDescriptor.getTemplateId(), e );
    }
    finally
    {
      symbolTable.popScope();
      try
      {
        if( is != null )
        {
          is.close();
        }
      }
      catch( Exception e )
      {
        //noop
      }
    }
    return new DocumentContentsInfo( DocumentContentsInfo.DOCUMENT_CONTENTS, resultsStr.toString(), templateDescriptor.getMimeType() );
  }

  /**
   * @see IDocumentProduction#createDocumentAsynchronously( IDocumentTemplateDescriptor, Map )
   */
  public String createDocumentAsynchronously( IDocumentTemplateDescriptor templateDescriptor, Map parameters )
  {
    // Passes null field values, so this overload differs from the three-argument one only in that
    // argument.
    createAynchronousDocumentCreationTask( this, templateDescriptor, parameters, null );
    return null;
  }

  public String createDocumentAsynchronously( IDocumentTemplateDescriptor templateDescriptor, Map parameters, Map fieldValues )
  {
    createAynchronousDocumentCreationTask( this, templateDescriptor, parameters, fieldValues );
    return null;
  }

}
