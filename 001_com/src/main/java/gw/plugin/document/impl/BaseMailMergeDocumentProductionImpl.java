/*
 * Builds, on the server, a JavaScript program that performs a mail merge on the client. The
 * template file is embedded as an escaped string literal, and a header row plus one data row of
 * field values are encoded as another literal. The template password, merge type and custom
 * metadata become further variables, and the contents of the subclass's merge script are appended
 * last. getScript drives these steps in order, mutating in place and returning the single
 * StringBuilder from processTemplateFile. Subclasses supply only the script resource and MIME
 * type; every asynchronous path is rejected.
 */
package gw.plugin.document.impl;

import com.elnovio.commons.util.ExposedByteArrayOutputStream;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.util.FileUtil;

import gw.document.DocumentContentsInfo;
import gw.i18n.ILocale;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.TypeSystem;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public abstract class BaseMailMergeDocumentProductionImpl extends BaseDocumentProductionImpl
{
  /**
   * Ends both the header line and the value line written to the merge data.
   */
  protected static String RECORD_DELIMITER = "\r\n";

  /**
   * @see IDocumentProduction#asynchronousCreationSupported
   */
  public boolean asynchronousCreationSupported( IDocumentTemplateDescriptor templateDescriptor )
  {
    // Asynchronous document creation is not supported for MailMerge-based documents
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public String createDocumentAsynchronously( IDocumentTemplateDescriptor templateDescriptor, Map parameters )
  {
    // Asynchronous document creation is not supported by the MailMerge implementation
    throw new UnsupportedOperationException( "Asynchronous Document Creation is not supported by the MailMerge-based creation mechanism" );
  }

  public DocumentContentsInfo createDocumentSynchronously( IDocumentTemplateDescriptor templateDescriptor, Map parameters )
  {
    StringBuilder strbScript = getScript( templateDescriptor, parameters );
    // The contents are script text for the client to run, tagged with the subclass MIME type of
    // the document that script will produce.
    return new DocumentContentsInfo(DocumentContentsInfo.JSCRIPT, strbScript.toString(), getCreatedDocumentMimeType());
  }

  protected abstract String getCreatedDocumentMimeType();

  protected StringBuilder getScript( IDocumentTemplateDescriptor templateDescriptor, Map parameters )
  {
    // get a stream on the document template.
    StringBuilder strbTemplateFile = processTemplateFile( templateDescriptor.getTemplateId(), templateDescriptor.getLocale() );
    
    // get a stream on the heading mapping file.
    StringBuilder strbMappingFile = processMappingFile( templateDescriptor, parameters );

    // get a stream to load the script with the other resource files
    loadScript( strbTemplateFile, strbMappingFile, templateDescriptor );

    // The same builder now holds the variable declarations followed by the merge script text.
    return strbTemplateFile;
  }

  protected StringBuilder processTemplateFile( String strTemplateId, ILocale locale )
  {
    try
    {
      IDocumentTemplateSource dts = (IDocumentTemplateSource)PLDependencies.getPluginConfig().getPlugin( "IDocumentTemplateSource" );
      InputStream is = dts.getTemplateAsStream( strTemplateId, locale );
      // Exceptions from the plugin lookup or the encoding, checked or not, are wrapped in a new
      // RuntimeException.
      return JavaScriptRenderUtil.encodeContentsAsJavaScriptString( is );
    }
    catch( Exception e )
    {
      throw new RuntimeException( e );
    }
  }

  protected StringBuilder processMappingFile( IDocumentTemplateDescriptor templateDescriptor, Map parameters )
  {
    ISymbolTable symbolTable = null;
    try
    {
      symbolTable = TypeSystem.getCompiledGosuClassSymbolTable();
      // Symbols pushed here are removed in the finally block, which pops only if the
      // compiled-class symbol table was obtained.
      symbolTable.pushScope();
      addSymbolsToSymbolTable( symbolTable, templateDescriptor, parameters );
      ExposedByteArrayOutputStream writer = new ExposedByteArrayOutputStream(2048);
      writeMergeFileToStream( writer, templateDescriptor, symbolTable );
      writer.close();

      int iSize = writer.size();
      // Example: 100 encoded bytes reserve 300 characters, so appending the escaped text usually
      // avoids regrowth.
      StringBuilder sbData = new StringBuilder( iSize * 3 ); // triple the byte count to set capacity because each byte will be 3 chars min
      JavaScriptRenderUtil.getJScriptStringFromBytes( sbData, writer.getByteArray(), iSize );

      return sbData;
    }
    catch( Exception e )
    {
      if (e instanceof RuntimeException)
        throw (RuntimeException) e; 
      throw new RuntimeException( e );
    }
    finally
    {
      if (symbolTable != null)
        symbolTable.popScope();
    }
  }

  /**
   * Writes a two-line, comma-separated record: with fields Name and City it produces Name,City and
   * then the two values, each line ending in CRLF. With no form fields nothing is written, so the
   * mapping literal becomes empty.
   */
  protected void writeMergeFileToStream( ExposedByteArrayOutputStream writer, IDocumentTemplateDescriptor templateDescriptor, ISymbolTable symbolTable ) throws IOException
  {
    String[] fieldNames = templateDescriptor.getFormFieldNames();
    if( fieldNames.length > 0 )
    {
      StringBuilder sb = new StringBuilder();
      for( int i = 0; i < fieldNames.length; i++ )
      {
        String fieldName = fieldNames[i];
        sb.append( fieldName );
        if( i < fieldNames.length - 1 )
        {
          sb.append( "," );
        }
      }
      sb.append( RECORD_DELIMITER );

      String strValues = "";
      for( int i = 0; i < fieldNames.length; i++ )
      {
        String fieldName = fieldNames[i];
        // Values are appended exactly as getFieldValue returns them; no escaping is applied at
        // this point.
        strValues += getFieldValue( symbolTable, templateDescriptor, fieldName );
        if( i < fieldNames.length - 1 )
        {
          strValues += ",";
        }
      }
      sb.append( strValues );
      sb.append( RECORD_DELIMITER );
    
      // Java's UTF-16 charset encodes big-endian with a leading byte-order mark, and the bytes are
      // copied one at a time into the stream.
      ByteBuffer byteBuffer = Charset.forName("UTF-16").encode(sb.toString());
      while ( byteBuffer.hasRemaining() ) writer.write(byteBuffer.get());

    }
  }

  protected void loadScript( StringBuilder strbTemplateFile, StringBuilder strbMappingFile, IDocumentTemplateDescriptor templateDescriptor )
  {
    try
    {
      URL urlActions = this.getClass().getResource( getMergeScriptResource() );

      // An empty template gets no _arg1 declaration, while the remaining variables are still
      // emitted.
      if( strbTemplateFile.length() != 0 )
      {
        strbTemplateFile.insert( 0, "var _arg1 = \"" );
        strbTemplateFile.append( "\"; " );
      }

      if( strbMappingFile != null )
      {
        strbTemplateFile.append( "var _arg2 = \"" );
        strbTemplateFile.append( strbMappingFile );
        strbTemplateFile.append( "\";" );
      }

      // A null password becomes an empty string; otherwise it is escaped so its quotes cannot end
      // the literal.
      strbTemplateFile.append( "var _strTemplatePassword = \"" ).append( (templateDescriptor.getPassword() == null ? "" : StringEscapeUtils.escapeJavaScript( templateDescriptor.getPassword() )) ).append( "\";" );

      // set mail merge type
      strbTemplateFile.append( "var _mailmergetype = \"" ).append( "catalog".equalsIgnoreCase( (String)templateDescriptor.getMetadataPropertyValue( "mailmergetype" )) ?  "catalog" : "" ).append( "\";" );

      // all additional metadata
      for( String property : templateDescriptor.getMetadataPropertyNames() )
      {
        // Only names outside the standard set are emitted, compared in lower case. For example,
        // property region with value East yields var _region = "East"; and a null value yields the
        // text null.
        if( !IDocumentTemplateDescriptor.STANDARD_METADATA_NAMES.contains( property.toLowerCase() ) )
        {
          strbTemplateFile.append( "var _" ).append( property ).append( " = \"" ).append( StringEscapeUtils.escapeJavaScript( String.valueOf( templateDescriptor.getMetadataPropertyValue( property ) ) ) ).append( "\";" );
        }
      }
      
      // The merge script is appended after all the variable declarations, so the values are
      // already assigned when it runs.
      FileUtil.appendCharContentToStringBuffer( urlActions, strbTemplateFile );
    }
    catch( Exception e )
    {
      throw new RuntimeException( e );
    }
  }

  protected abstract String getMergeScriptResource();
  
  /**
   * Formats and prepares the field values retrieved by the document rule for mail merge consumption.
   */
  protected String makeStringFrom( Object obj )
  {
    // CSV-style quoting. Example: say "hi", ok becomes "say ""hi"", ok". Only a comma or a line
    // feed, or a double quote, adds the outer quotes. A null string is returned as null.
    String str = super.makeStringFrom( obj );
    // Quotes are doubled before the check, so any input containing a quote always ends up wrapped.
    if( str != null )
    {
      str = StringUtils.replace( str, "\"", "\"\"" ); // Escape Double Quotes

      // if string contains comma, newline or double quote, then quote the string
      if( (str.indexOf( ',' ) > -1) || (str.indexOf( '\n' ) > -1) || (str.indexOf( '"' ) > -1) )
      {
        str = "\"" + str + "\"";
      }
    }

    return str;
  }

}
